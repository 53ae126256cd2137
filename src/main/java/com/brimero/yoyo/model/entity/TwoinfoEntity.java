/*
 * Response wrapper pairing a status string and message with a list of posted items.
 */
package com.brimero.yoyo.model.entity;

import java.util.ArrayList;

public class TwoinfoEntity {
	public String status;
	public String message;

	public ArrayList<TwoinfolistEntity> data;

}
