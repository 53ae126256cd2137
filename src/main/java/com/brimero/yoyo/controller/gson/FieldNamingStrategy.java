/*
 * Declares one method that maps a reflected field to the string name used for it.
 */
package com.brimero.yoyo.controller.gson;

import java.lang.reflect.Field;

public interface FieldNamingStrategy {

    String translateName(Field f);
}
