package com.brimero.yoyo.controller.utils;

/**
 * The untyped callback the controllers, DAOs and views pass around: {@code onCallback(Object)}
 * carries whatever result the caller documents (an entity, a list, a path or null).
 */
public interface SimpleCallback extends Callback<Object> {
}
