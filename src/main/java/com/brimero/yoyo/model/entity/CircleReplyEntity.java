/*
 * Serializable holder for one reply: its id, the replying user, the user replied to, and the text.
 */
package com.brimero.yoyo.model.entity;

import java.io.Serializable;

public class CircleReplyEntity implements Serializable {

	public long pid;
	public long user_id;
	public String name;
	public long to_uid;
	public String toName;
	public String message;

}
