/*
 * Plain holder for one news item's id, title, picture, text and creation time as a long.
 */
package com.brimero.yoyo.model.entity;

public class NewsEntity {
	public long id;
	public String title;
	public String pic;
	public String message;
	public long create_time;

}
