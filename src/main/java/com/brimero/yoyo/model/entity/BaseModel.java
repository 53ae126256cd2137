/*
 * Serializable base for entities, holding only a public long id.
 */
package com.brimero.yoyo.model.entity;

import java.io.Serializable;

public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
}
