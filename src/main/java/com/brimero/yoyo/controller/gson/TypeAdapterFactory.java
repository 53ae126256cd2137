package com.brimero.yoyo.controller.gson;

import com.brimero.yoyo.controller.gson.reflect.TypeToken;

public interface TypeAdapterFactory {

    <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
