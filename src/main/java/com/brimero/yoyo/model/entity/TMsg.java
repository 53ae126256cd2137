/*
 * Stored chat message built on BaseModel, created either from explicit values or from a received
 * JMsg. The JMsg path maps uid to fromUserId, fuid to toUserId, description to content and path to
 * attPath. Direction is judged against the current user id read from ConfigDao, so isSend and
 * isNeedShow give correct answers only after that id has been set. For example, with current user
 * 7, a message from 7 to 9 counts as sent and is shown only in the chat with user 9.
 */
package com.brimero.yoyo.model.entity;

import com.brimero.yoyo.model.dao.ConfigDao;

public class TMsg extends BaseModel {

	private static final long serialVersionUID = 1L;

	public long msgId;
	public long fromUserId;
	public long toUserId;
	public int msgType;

	/**
	 * Starts at -1 so a message built by the empty constructor has a status distinct from every
	 * value a caller passes in.
	 */
	public short status = -1;
	public String content;
	public String attPath;
	public String url;// type为3时图片
	public long createTime;
	public String formateTime;

	public TMsg() {
		super();
	}

	public TMsg(long msgId, long fromUserId, long toUserId, int msgType,
			short status, String content, String attPath, String url,
			long createTime) {
		super();
		this.msgId = msgId;
		this.fromUserId = fromUserId;
		this.toUserId = toUserId;
		this.msgType = msgType;
		this.status = status;
		this.content = content;
		this.attPath = attPath;
		this.url = url;
		this.createTime = createTime;
	}

	public TMsg(long id, long msgId, long fromUserId, long toUserId,
			int msgType, short status, String content, String attPath,
			String url, long createTime) {
		super();
		this.id = id;
		this.msgId = msgId;
		this.fromUserId = fromUserId;
		this.toUserId = toUserId;
		this.msgType = msgType;
		this.status = status;
		this.content = content;
		this.attPath = attPath;
		this.url = url;
		this.createTime = createTime;
	}

	/**
	 * Copies the JMsg fields one to one, then converts the timestamp to milliseconds, e.g. 1500
	 * becomes 1500000; formateTime stays null.
	 */
	public TMsg(JMsg msg) {
		super();
		this.msgId = msg.msgid;
		this.fromUserId = msg.uid;
		this.toUserId = msg.fuid;
		this.msgType = msg.type;
		this.status = msg.status;
		this.content = msg.description;
		this.attPath = msg.path;
		this.url = msg.url;
		// timestamp is in seconds
		this.createTime = msg.timestamp * 1000;

	}

	/**
	 * A message counts as sent whenever its receiver is not the current user, as reported by
	 * ConfigDao.
	 */
	public boolean isSend() {
		return toUserId != ConfigDao.getInstance().getUID();
	}

	/**
	 * Compares the chat partner with the receiver for sent messages and with the sender for
	 * received ones, so each message appears only in its conversation.
	 */
	public boolean isNeedShow(long chatUserId) {
		if (isSend()) {
			return (chatUserId == toUserId);
		} else {
			return (chatUserId == fromUserId);
		}
	}
}
