/*
 * Declares conversion of an object to a JSON element, optionally with an explicit source type.
 */
package com.brimero.yoyo.controller.gson;

import java.lang.reflect.Type;
import com.google.gson.JsonElement;

public interface JsonSerializationContext {

    JsonElement serialize(Object src);

    JsonElement serialize(Object src, Type typeOfSrc);
}
