/*
 * Response wrapper pairing a status string and message with a list of news categories.
 */
package com.brimero.yoyo.model.entity;

import java.util.ArrayList;

public class NewsClassifysListEntity {
	public String status;
	public String message;
	public ArrayList<NewsClassifysEntity> data;
}
