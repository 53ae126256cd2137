package com.brimero.yoyo.controller.gson;

import java.lang.reflect.Type;

public interface JsonDeserializer<T> {

    T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException;
}
