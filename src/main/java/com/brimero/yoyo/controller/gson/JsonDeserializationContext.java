/*
 * Declares a callback that turns a JSON element into an object of a requested type, and may throw
 * a parse exception.
 */
package com.brimero.yoyo.controller.gson;

import java.lang.reflect.Type;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

public interface JsonDeserializationContext {

    <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
