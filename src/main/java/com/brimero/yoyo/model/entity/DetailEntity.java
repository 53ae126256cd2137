/*
 * Response wrapper pairing a status string and message with a single detail record.
 */
package com.brimero.yoyo.model.entity;

public class DetailEntity {
	public String status;
	public String message;
	public DetaillistEntity data;
}
