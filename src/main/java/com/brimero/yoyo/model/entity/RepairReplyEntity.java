/*
 * Plain holder for one repair reply's text, time string, image and author nickname.
 */
package com.brimero.yoyo.model.entity;

public class RepairReplyEntity {
	public String message;
	public String dateline;
	public String img;
	public String nick_name;
}
