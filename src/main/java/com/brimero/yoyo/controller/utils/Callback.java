/*
 * Generic single-method listener that receives one value of type T.
 */
package com.brimero.yoyo.controller.utils;

public interface Callback<T> {
    void onCallback( T data );
}
