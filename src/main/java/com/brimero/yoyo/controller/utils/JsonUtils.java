package com.brimero.yoyo.controller.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson parsing for server replies. Gson reads leniently (single quotes, unquoted names), and any
 * input it cannot map (null, "", an HTML page, a plain-text upload reply) gives null instead of
 * an exception, because the callers run inside network callbacks on the main thread.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return parse(json, clazz);
    }

    public static <T> T jsonToBean(String json, Type type) {
        return parse(json, type);
    }

    /** A raw List, so callers can assign or cast it to the element type their Type names. */
    public static List jsonToList(String json, Type type) {
        return parse(json, type);
    }

    private static <T> T parse(String json, Type type) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            Log.d("JsonUtils", "not parsable as " + type + ": " + e);
            return null;
        }
    }
}
