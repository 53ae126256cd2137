/*
 * Chat-list entry built on BaseModel, summarising one conversation between the current user and a
 * contact. It stores the contact's id, name and avatar, the message table name, the latest message
 * and its type, an unread count, create and update times, and the owner's user id. The three
 * constructors differ only in which fields they fill, so fields they skip keep Java defaults:
 * zero, or null for Strings.
 */
package com.brimero.yoyo.model.entity;

public class TChat extends BaseModel {

    private static final long serialVersionUID = -835369470783497452L;

    public String msgTableName;// 表名
    public String from;// 关联的用户名
    public long userId;// 联系人ID
    public String name;// 联系人Name
    public String avatar;// 联系人头像路径
    public long createTime;// 最后一条信息的发送日期
    public long updateTime;

    public int unReadCount;
    public long myUserId;

    public String latestMsg;
    public int latestMsgType;

    /**
     * Leaves every field at its default, zero or null, for callers that set fields one by one.
     */
    public TChat() {
        super();
    }

    /**
     * Fills every conversation field except id, which keeps whatever BaseModel's no-argument
     * constructor leaves.
     */
    public TChat(long userId, String from, String msgTableName, int latestMsgType, String latestMsg, int unReadCount,
            long createTime, String name, String avatar, long updateTime, long myUserId) {
        super();
        this.userId = userId;
        this.from = from;
        this.msgTableName = msgTableName;
        this.latestMsgType = latestMsgType;
        this.latestMsg = latestMsg;
        this.unReadCount = unReadCount;
        this.createTime = createTime;
        this.name = name;
        this.avatar = avatar;
        this.updateTime = updateTime;
        this.myUserId = myUserId;

    }

    /**
     * Same assignments as the previous constructor plus id, inherited from BaseModel, for entries
     * that already have one.
     */
    public TChat(long id, long userId, String from, String msgTableName, int latestMsgType, String latestMsg,
            int unReadCount, long createTime, String name, String avatar, long updateTime, long myUserId) {
        super();
        this.id = id;
        this.userId = userId;
        this.from = from;
        this.msgTableName = msgTableName;
        this.latestMsgType = latestMsgType;
        this.latestMsg = latestMsg;
        this.unReadCount = unReadCount;
        this.createTime = createTime;
        this.name = name;
        this.avatar = avatar;
        this.updateTime = updateTime;
        this.myUserId = myUserId;
    }

}
