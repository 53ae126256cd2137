/*
 * Response holder with a status string, a message and an advertisement id.
 */
package com.brimero.yoyo.model.entity;

public class ClickadcountEntity {
	public String status;
	public String message;
	public int adverid;
}
