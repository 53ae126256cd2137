/*
 * Plain holder for a notification's sender name, avatar, text and sender user id.
 */
package com.brimero.yoyo.model.entity;

public class MsgNotificationEntity {
	public String name;
	public String avatar;
	public String msg;
	public long fromUsrId;
}
