/*
 * Declares a custom converter from a JSON element to T, given the target type and a context for
 * nested conversions.
 */
package com.brimero.yoyo.controller.gson;

import java.lang.reflect.Type;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

public interface JsonDeserializer<T> {

    T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException;
}
