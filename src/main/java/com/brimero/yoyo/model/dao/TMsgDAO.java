/*
 * Stores chat messages in SQLite, one table per conversation, whose name getMsgTableName builds
 * from a conversation id and the current UID while also creating the table. Writes turn a TMsg
 * into column values through generateContentValues. Reads run raw SELECTs and map the cursor back
 * to TMsg objects with getTMsgListFromCursor or getTMsgFromCursor. Each read closes its cursor in
 * a finally block and logs failures instead of throwing, so callers get null, an empty list, false
 * or 0 rather than an exception. Update and delete match rows by msg_id, and every list read
 * orders by create_time ascending.
 */
package com.brimero.yoyo.model.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.brimero.yoyo.controller.utils.Log;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.model.entity.TMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息表数据访问接口
 */
public class TMsgDAO extends BaseDAO{
    /**
     * These names are shared by getCreateSQL, the two cursor mappers and generateContentValues, so
     * renaming a column means changing it in all of them at once.
     */
    public static final String COL_ID = "_id";
    public static final String COL_MSG_ID = "msg_id";
    public static final String COL_FROM_USER_ID = "from_user_id";
    public static final String COL_TO_USER_ID = "to_user_id";
    public static final String COL_TYPE = "msg_type";

    public static final String COL_CONTENT = "content";
    public static final String COL_ATT_PATH = "att_path";
    public static final String COL_ATT_URL = "att_url";
    public static final String COL_STATUS = "status";
    public static final String COL_CREATE_TIME = "create_time";
    public TMsgDAO(){

    }

    /**
     * 创建表。
     * @param  name 表名
     *
     */
    public void createMsgTable (String name) {
        mDbHelper.execSQL(getCreateSQL(name));
    }

    /**
     * 查询表是否存在
     * @param TableName 表名
     * @return boolean true has, false no
     */
    public  boolean isTableExist(String TableName){
        // Counts sqlite_master entries of type table with the trimmed name, which gives 1 when the
        // table exists and 0 when it does not.
        String sqliteMaster="select count(*) as c from sqlite_master where type ='table' and name ='"+TableName.trim()+"' ";
        Cursor cursor = mDbHelper.query(sqliteMaster);
        try {


            boolean result=false;
            try {
                // If the cursor is null or reading it fails, the exception is caught and logged,
                // and result stays false.
                if(cursor.moveToNext()){
                    int count = cursor.getInt(0);

                    if(count>0){
                        result = true;
                    }
                }

            } catch (Exception e){
                Log.d("Exception", e.toString());

            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close( );
            }
        }

    }
    /**
     * IF NOT EXISTS lets getMsgTableName run this statement on every call without error once the
     * table is there.
     */
    private String getCreateSQL(String name) {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(name) .append(" ( ");
        sql.append(COL_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
        sql.append(COL_MSG_ID).append(" INTEGER, ");
        sql.append(COL_FROM_USER_ID).append(" INTEGER, ");
        sql.append(COL_TO_USER_ID).append(" INTEGER, ");
        sql.append(COL_TYPE).append(" INTEGER, ");
        sql.append(COL_STATUS).append(" INTEGER, ");
        sql.append(COL_CONTENT).append(" TEXT, ");
        sql.append(COL_ATT_PATH).append(" TEXT, ");
        sql.append(COL_ATT_URL).append(" TEXT, ");
        sql.append(COL_CREATE_TIME).append(" INTEGER )");
        return sql.toString();
    }
    /**
     * Example: uuid 42 with UID 7 gives MSG_42_TABLE_7, so each account keeps its own table for
     * the same conversation. The create call runs every time, so the name can be used for queries
     * straight away.
     */
    public  String getMsgTableName(long uuid) {
        String tableName = "MSG_" + uuid + "_TABLE_" + ConfigDao.getInstance().getUID();
        createMsgTable(tableName);
        return tableName;
    }


    public long insert(TMsg msg,String tableName) {
        return mDbHelper.insert(tableName, "_id", generateContentValues(msg));
    }
    /**
     * All inserts run inside the callback handed to mDbHelper.execTransaction, and its boolean
     * result is returned. The result of each single insert is not checked.
     */
    public boolean insert(final List<TMsg>tMsgs,final String tableName) {
        return mDbHelper.execTransaction(new SimpleCallback(){

            @Override
            public void onCallback(Object data) {
                for (TMsg tMsg:tMsgs){
                    mDbHelper.insert(tableName, "_id", generateContentValues(tMsg));
                }
            }
        });
    }

    /**
     * Matches on msg_id rather than _id, so every row sharing that msg_id gets the same values.
     * The count comes from mDbHelper.update.
     */
    public int update(TMsg tMsg,String tableName) {
        return mDbHelper.update(tableName, generateContentValues(tMsg), "msg_id=?",
                new String[]{String.valueOf(tMsg.msgId)});
    }
    /**
     * Uses the same msg_id matching as the single update, repeated for each message inside the
     * execTransaction callback.
     */
    public boolean update(final List<TMsg>tMsgs,final String tableName) {
        return mDbHelper.execTransaction(new SimpleCallback() {

            @Override
            public void onCallback(Object data) {
                for (TMsg tMsg : tMsgs) {
                    mDbHelper.update(tableName, generateContentValues(tMsg), "msg_id=?",
                            new String[]{String.valueOf(tMsg.msgId)});
                }
            }
        });
    }

    /**
     * Matches come back oldest first. The result is null if the query throws or gives no cursor,
     * and an empty list if nothing matches.
     */
    public List<TMsg> getMsgsByStatus(String tableName,short status) {
        List<TMsg> tMsgList = null;
       Cursor  cursor = mDbHelper.query("SELECT *  FROM " + tableName + " WHERE status = " + status+
                     " ORDER BY create_time ASC");
        try {
            tMsgList = getTMsgListFromCursor(cursor);
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        } finally {
                    if (cursor != null) {
                        cursor.close( );
                    }
                }

        return tMsgList;
    }
    public int getMsgNumByStatus(String tableName,short status) {
        // Stays 0 when the cursor has no row or the query throws.
        int num = 0;
        String sql = "SELECT count(*) FROM " + tableName + " WHERE status = " + status;
        Cursor  cursor = mDbHelper.query(sql);
        try {
            if (cursor.moveToFirst()) {
                num = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close( );
            }
        }

        return num;
    }

    /**
     * Removes every row with the message's msg_id and reports true when at least one row was
     * deleted.
     */
    public boolean delete(TMsg tMsg,String tableName)
    {
        int count =  mDbHelper.delete(tableName, "msg_id=" + tMsg.msgId, null);
        return count>0;
    }

    public TMsg getTMsg(long msgId,String tableName)
    {
        TMsg msg=null;

        // When several rows share a msgId, the DESC order makes getTMsgFromCursor take the newest
        // one. The result is null when none match.
        Cursor cursor = mDbHelper.query("SELECT *  FROM " + tableName +
                " WHERE msg_id = " + msgId+ " ORDER BY create_time DESC");

        try {
             msg =getTMsgFromCursor(cursor);
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close( );
            }
        }

        return msg;

    }

    public List<TMsg> getAll(String tableName) {

        List<TMsg> tMsgList = null;
        Cursor  cursor = mDbHelper.query("SELECT *  FROM " + tableName +" ORDER BY create_time ASC");
        try {
            tMsgList = getTMsgListFromCursor(cursor);
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close( );
            }
        }

        return tMsgList;
    }

    public List<TMsg> getPart(String tableName, long start,int size) {
        List<TMsg> tMsgList = null;

        // The inner query sorts newest first, skips start rows and keeps size rows. The outer
        // query puts that page back in ascending order. Example: with 100 rows, start 0 and size
        // 20 give the 20 newest, oldest first, and start 20 gives the 20 before those.
        Cursor  cursor = mDbHelper.query("SELECT * FROM ( SELECT *  FROM "+tableName +" ORDER BY create_time DESC LIMIT " +start +" , "+size+") ORDER BY create_time ASC");

        try {
            tMsgList = getTMsgListFromCursor(cursor);
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close( );
            }
        }

        return tMsgList;
    }

    private List<TMsg> getTMsgListFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        List<TMsg> list = new ArrayList<TMsg>();
        if (cursor.moveToFirst()) {
            // Column positions are looked up once before the loop. getColumnIndexOrThrow throws
            // IllegalArgumentException if the table lacks a column, and the calling query method
            // catches and logs it.
            int i_id = cursor.getColumnIndexOrThrow(COL_ID);
            int i_msgId = cursor.getColumnIndexOrThrow(COL_MSG_ID);
            int i_userid = cursor.getColumnIndexOrThrow(COL_FROM_USER_ID);
            int i_to_userid = cursor.getColumnIndexOrThrow(COL_TO_USER_ID);
            int i_type = cursor.getColumnIndexOrThrow(COL_TYPE);
            int i_status = cursor.getColumnIndexOrThrow((COL_STATUS));
            int i_content = cursor.getColumnIndexOrThrow(COL_CONTENT);
            int i_image = cursor.getColumnIndexOrThrow(COL_ATT_PATH);
            int i_lurl = cursor.getColumnIndexOrThrow(COL_ATT_URL);
            int i_time = cursor.getColumnIndexOrThrow(COL_CREATE_TIME);

            // moveToFirst has already placed the cursor on the first row, so the loop reads a row
            // and then advances until it passes the last one.
            while (!cursor.isAfterLast()) {

                long id = cursor.getLong(i_id);
                long msgId = cursor.getLong(i_msgId);
                long userId = cursor.getLong(i_userid);
                long toUserId = cursor.getLong(i_to_userid);
                short msgType = cursor.getShort(i_type);
                short status = cursor.getShort(i_status);
                String content = cursor.getString(i_content);
                String imagePath = cursor.getString(i_image);
                String lUrl = cursor.getString(i_lurl);
                long createTime = cursor.getLong(i_time);

                // The constructor takes the att_path value before the att_url value.
                TMsg tMsg = new TMsg(id,msgId,userId,toUserId,msgType,status,content,imagePath,lUrl,createTime);
                list.add(tMsg);
                cursor.moveToNext();
            }
        }
        return list;
    }

    private TMsg getTMsgFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        TMsg msg = null;
        // Only the first row is read, so the caller's ORDER BY decides which row becomes the
        // result.
        if (cursor.moveToFirst()) {
            int i_id = cursor.getColumnIndexOrThrow(COL_ID);
            int i_msgId = cursor.getColumnIndexOrThrow(COL_MSG_ID);
            int i_userid = cursor.getColumnIndexOrThrow(COL_FROM_USER_ID);
            int i_to_userid = cursor.getColumnIndexOrThrow(COL_TO_USER_ID);
            int i_type = cursor.getColumnIndexOrThrow(COL_TYPE);
            int i_status = cursor.getColumnIndexOrThrow((COL_STATUS));
            int i_content = cursor.getColumnIndexOrThrow(COL_CONTENT);
            int i_image = cursor.getColumnIndexOrThrow(COL_ATT_PATH);
            int i_lurl = cursor.getColumnIndexOrThrow(COL_ATT_URL);
            int i_time = cursor.getColumnIndexOrThrow(COL_CREATE_TIME);

            long id = cursor.getLong(i_id);
            long msgId = cursor.getLong(i_msgId);
            long userId = cursor.getLong(i_userid);
            long toUserId = cursor.getLong(i_to_userid);
            short msgType = cursor.getShort(i_type);
            short status = cursor.getShort(i_status);
            String content = cursor.getString(i_content);
            String lUrl = cursor.getString(i_lurl);
            String imagePath = cursor.getString(i_image);
            long createTime = cursor.getLong(i_time);

            msg = new TMsg(id,msgId,userId,toUserId,msgType,status,content,imagePath,lUrl,createTime);
        }

        return msg;
    }

    /**
     * _id is left out, so SQLite assigns a new key on insert and updates never change it.
     */
    private ContentValues generateContentValues(TMsg tmsg) {
        ContentValues cv = new ContentValues();

        cv.put(COL_FROM_USER_ID, tmsg.fromUserId);
        cv.put(COL_TO_USER_ID, tmsg.toUserId);
        cv.put(COL_MSG_ID, tmsg.msgId);
        cv.put(COL_TYPE, tmsg.msgType);
        cv.put(COL_STATUS, tmsg.status);
        cv.put(COL_CONTENT, tmsg.content);
        cv.put(COL_ATT_PATH, tmsg.attPath);
        cv.put(COL_ATT_URL,tmsg.url);
        cv.put(COL_CREATE_TIME, tmsg.createTime);
        return cv;
    }
}
