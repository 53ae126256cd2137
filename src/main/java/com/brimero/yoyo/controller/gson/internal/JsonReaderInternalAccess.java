/*
 * Abstract hook for promoting the JSON reader's pending name to a value, reached through a static,
 * reassignable INSTANCE that starts null.
 */
package com.brimero.yoyo.controller.gson.internal;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public abstract class JsonReaderInternalAccess {
    public static JsonReaderInternalAccess INSTANCE;

    public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
