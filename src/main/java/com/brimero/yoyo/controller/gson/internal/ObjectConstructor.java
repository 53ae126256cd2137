/*
 * Declares a no-argument method that produces a new T.
 */
package com.brimero.yoyo.controller.gson.internal;

public interface ObjectConstructor<T> {

    T construct();
}
