/*
 * Raw message record with sender, receiver, ids, type, status, timestamp and text fields; TMsg's
 * JMsg constructor copies it into a stored message. Its timestamp is multiplied by 1000 during
 * that copy.
 */
package com.brimero.yoyo.model.entity;

public class JMsg {

	public long uid;// 发送信息用户
	public long mid;
	public long msgid;
	public String url;
	public int type;
	public long fuid;// 接受信息用户
	public short status;// 0：未发出(一次性的信息)，1：已发出 2:未读 3:已读 4: 已处理
	public long timestamp;
	public String description;
	public String title;
	public String path;

}
