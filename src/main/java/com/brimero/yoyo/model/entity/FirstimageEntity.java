/*
 * Response wrapper pairing a status string and message with a list of image entries.
 */
package com.brimero.yoyo.model.entity;

import java.util.ArrayList;

public class FirstimageEntity {
	public String status;
	public String message;
	public ArrayList<FirstimageList> data;
}
