/*
 * Declares two predicates that decide whether a given field or a whole class is skipped.
 */
package com.brimero.yoyo.controller.gson;

import com.google.gson.FieldAttributes;

public interface ExclusionStrategy {

    boolean shouldSkipField(FieldAttributes f);

    boolean shouldSkipClass(Class<?> clazz);
}
