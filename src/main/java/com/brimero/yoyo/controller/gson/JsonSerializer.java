/*
 * Declares a custom converter from a T value to a JSON element, given its type and a
 * nested-serialization context.
 */
package com.brimero.yoyo.controller.gson;

import java.lang.reflect.Type;
import com.google.gson.JsonElement;

public interface JsonSerializer<T> {

    JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
