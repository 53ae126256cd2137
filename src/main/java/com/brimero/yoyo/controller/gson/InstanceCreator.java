/*
 * Declares a factory method that builds a new instance for a requested reflected type.
 */
package com.brimero.yoyo.controller.gson;

import java.lang.reflect.Type;

public interface InstanceCreator<T> {

    T createInstance(Type type);
}
