/*
 * Declares a factory that, given a Gson instance and a type token, may return a type adapter for
 * that type.
 */
package com.brimero.yoyo.controller.gson;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

public interface TypeAdapterFactory {

    <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
