/*
 * Response wrapper pairing a status string and message with a list of icon entries.
 */
package com.brimero.yoyo.model.entity;

import java.util.ArrayList;

public class EighticonEntity {
	public String status;
	public String message;

	public ArrayList<EighticonlistEntity> data;

}
