/*
 * Response holder carrying only a status string and a message.
 */
package com.brimero.yoyo.model.entity;

public class LogincountEntity {
	public String status;
	public String message;
}
