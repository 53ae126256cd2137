/*
 * Response wrapper pairing a status string and message with a list of advertisement entries.
 */
package com.brimero.yoyo.model.entity;

import java.util.ArrayList;

public class AdListEntity {
	public String status;
	public String message;
	public ArrayList<AdvertisementEntity> data;
}
