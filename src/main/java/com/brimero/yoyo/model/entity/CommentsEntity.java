/*
 * Response wrapper pairing a status string and message with a list of comment entries.
 */
package com.brimero.yoyo.model.entity;

import java.util.ArrayList;

public class CommentsEntity {
	public String status;
	public String message;
	public ArrayList<CommentslistEntity> data;
}
