/*
 * Serializable base holding an integer status code and a message, read by subclasses such as
 * ResultEntity.
 */
package com.brimero.yoyo.model.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {

	public int status;
	public String message;
}
