package com.brimero.yoyo.controller.gson;

public interface ExclusionStrategy {

    boolean shouldSkipField(FieldAttributes f);

    boolean shouldSkipClass(Class<?> clazz);
}
