/*
 * Stores one summary row per conversation in t_chats, each tagged with the local account's id in
 * my_user_id and naming a separate message table. It maps rows to TChat objects and back. Writes
 * build their values in generateContentValues. Reads build a SQL string, run it through the helper
 * inherited from BaseDAO, hand the cursor to one of three mappers and close it in finally. Several
 * methods take the account id from ConfigDao.getUID rather than from a parameter. Read errors are
 * logged and end as a default return value instead of being thrown.
 */
package com.brimero.yoyo.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.model.entity.TChat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TChatDAO extends BaseDAO{

	/**
	 * The SQL strings and the cursor mappers share these column names; a name missing from the
	 * table makes getColumnIndexOrThrow throw inside a read.
	 */
	public static final String T_NAME = "t_chats";
	public static final String COL_ID = "_id";
	public static final String COL_USER_ID = "user_id";
	public static final String COL_FROM = "sender";
	public static final String COL_MSG_TABLE_NAME = "msg_table_name";
	public static final String COL_LASTEST_MSG_TYPE = "latest_msg_type";
	public static final String COL_LASTEST_MSG = "latest_msg";
	public static final String COL_UNREAD_MSG_NUM = "unread_msg";
	public static final String COL_CREATE_TIME = "create_time";
	public static final String COL_NAME = "user_name";
	public static final String COL_AVATAR = "user_avatar";
	public static final String COL_UPDATE_TIME = "update_time";
	public static final String COL_MY_USER_ID = "my_user_id";

	/**
	 * Counts rows in the given message table whose status equals msgStatus. Both values are pasted
	 * into the SQL, so tableName must be an existing table. A null cursor makes moveToFirst throw;
	 * the catch leaves the count at 0.
	 */
	public int getMsgCount(short msgStatus, String tableName) {
		int count = 0;
		String selection = "SELECT count(*) FROM "+tableName+" WHERE status = " + msgStatus;
		Cursor c = mDbHelper.query(selection);
		try {
			if (c.moveToFirst())
				count = c.getInt(0);
		} catch (Exception e) {
			Log.d("Exception", e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return count;
	}

	public long insert(TChat tchat) {
		// generateContentValues never puts _id, so that column's value is left to the table
		// definition.
		return mDbHelper.insert(T_NAME, COL_ID, generateContentValues(tchat));
	}

	/**
	 * Each chat is inserted from inside the callback handed to execTransaction. The per-row insert
	 * results are ignored, and only the helper's boolean is returned.
	 */
	public boolean insert(final List<TChat> chats) {
		SimpleCallback onTransactionListener = new SimpleCallback() {

			@Override
			public void onCallback(Object data) {
				for (TChat chat : chats) {
					mDbHelper.insert(T_NAME, COL_ID, generateContentValues(chat));
				}
			}
		};
		return mDbHelper.execTransaction(onTransactionListener);
	}

	public int update(TChat chat) {
		// Rows are matched on the chat's userId and the current UID from ConfigDao, not on
		// chat.myUserId. All mapped columns are overwritten, including my_user_id.
		return mDbHelper.update(T_NAME, generateContentValues(chat), COL_USER_ID+"=? AND "+COL_MY_USER_ID+"=?", new String[] { String.valueOf(chat.userId),""+ConfigDao.getInstance().getUID() });
	}
	/**
	 * Changes only the name and avatar columns of the matching row and leaves the rest of the chat
	 * summary as it is.
	 */
	public int update(String userid, String name, String avatar) {
		ContentValues r = new ContentValues();
		r.put(COL_NAME,name);
		r.put(COL_AVATAR,avatar);
		return mDbHelper.update(T_NAME, r, COL_USER_ID+"=? AND "+COL_MY_USER_ID+"=?", new String[] { String.valueOf(userid),""+ConfigDao.getInstance().getUID() });
	}

	public void dropTable(String tableName){
		mDbHelper.dropTable(tableName);
	}

	public int delete(List<TChat> all) {

		int n;
		// Null or empty input returns -1 without touching the database, which keeps it apart from
		// a real 0-row delete.
		if (all != null && !all.isEmpty()) {
			String[] whereArgs = new String[all.size()];
			// One placeholder per chat: for three chats with ids 5, 8 and 9 the clause is "_id in
			// (?,?,?)" and the arguments are {"5","8","9"}.
			String whereClause = String.format("_id in (%s)", TextUtils.join(",", Collections.nCopies(whereArgs.length, "?")));
			int i = 0;
			for (TChat hit : all) {
				whereArgs[i++] = Long.toString(hit.id);
			}
			n = mDbHelper.delete(T_NAME, whereClause, whereArgs);
		} else {
			n = -1;
		}
		return n;
	}

	public boolean delete(TChat chat) {
		// Removes every row for that userId under the current UID; the chat's message table is
		// left alone here and is dropped only through dropTable.
		int count = mDbHelper.delete(T_NAME, COL_USER_ID+ "=" + chat.userId + " AND "+ COL_MY_USER_ID + " = "+ConfigDao.getInstance().getUID(), null);
		return count > 0;
	}

	public TChat getTChat(long userId) {
		TChat chat = null;
		// If several rows match, the newest-created sorts first, and getTChatFromCursor reads only
		// that row. Returns null when nothing matches or the read fails.
		String selection = "SELECT *  FROM " + T_NAME + " WHERE " + COL_USER_ID
				+ " = " + userId + " AND " + COL_MY_USER_ID + " = "+ConfigDao.getInstance().getUID()+" ORDER BY "+COL_CREATE_TIME+" DESC";
		Cursor c = mDbHelper.query(selection);
		try {
			chat = getTChatFromCursor(c);
		} catch (Exception e) {
			Log.d("Exception", e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return chat;
	}

	public List<TChat> getAll(long myUserId) {
		List<TChat> tChats = new ArrayList<TChat>();
		// Sorted so the most recently updated conversation comes first. A null cursor makes this
		// return null; an exception in mapping leaves the empty list.
		String selection = "SELECT *  FROM " + T_NAME + " WHERE " + COL_MY_USER_ID + " = "+myUserId+" ORDER BY "+COL_UPDATE_TIME+" DESC";
		Cursor c = mDbHelper.query(selection);
		try {
			tChats = getTChatListFromCursor(c);
		} catch (Exception e) {
			Log.d("Exception", e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return tChats;
	}

	public int getCount(long myUserId) {
		int count = 0;
		// Total unread count across the account's chats. With no matching rows, sum() yields a
		// single row holding NULL rather than an empty result.
		String selection = "SELECT sum("+COL_UNREAD_MSG_NUM+")  FROM " + T_NAME + " WHERE " + COL_MY_USER_ID + " = "+myUserId;
		Cursor c = mDbHelper.query(selection);
		try {
			if (c.moveToFirst())
				count = c.getInt(0);
		} catch (Exception e) {
			Log.d("Exception", e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return count;
	}

	public List<TChat> getAllIds() {
		List<TChat> tChats = null;
		// Fills only _id and msg_table_name, for example to find message tables to drop; the other
		// fields keep TChat's defaults. Returns null on failure, unlike getAll.
		String selection = "SELECT "+COL_ID+","+COL_MSG_TABLE_NAME+" FROM " + T_NAME +
				" WHERE " + COL_MY_USER_ID + " = "+ConfigDao.getInstance().getUID();
		Cursor c = mDbHelper.query(selection);
		try {
			tChats = getIdsAndMsgTableNameFromCursor(c);
		} catch (Exception e) {
			Log.d("Exception", e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return tChats;
	}

	private List<TChat> getIdsAndMsgTableNameFromCursor(Cursor c) {
		if (c == null) {
			return null;
		}
		List<TChat> tChats = new ArrayList<TChat>();
		if (c.moveToFirst()) {
			// Column indices are resolved once, before the loop, and reused for every row.
			int i_id = c.getColumnIndexOrThrow(COL_ID);
			int i_table_name = c.getColumnIndexOrThrow(COL_MSG_TABLE_NAME);
			while (!c.isAfterLast()) {
				long id = c.getLong(i_id);
				String msgTableName = c.getString(i_table_name);
				TChat chat = new TChat();
				chat.id = id;
				chat.msgTableName = msgTableName;
				tChats.add(chat);
				c.moveToNext();
			}
		}
		return tChats;
	}

	private List<TChat> getTChatListFromCursor(Cursor c) {
		if (c == null) {
			return null;
		}
		List<TChat> tChats = new ArrayList<TChat>();
		if (c.moveToFirst()) {
			int i_id = c.getColumnIndexOrThrow(COL_ID);
			int i_userid = c.getColumnIndexOrThrow(COL_USER_ID);
			int i_from = c.getColumnIndexOrThrow(COL_FROM);
			int i_table_name = c.getColumnIndexOrThrow(COL_MSG_TABLE_NAME);
			int i_l_type = c.getColumnIndexOrThrow(COL_LASTEST_MSG_TYPE);
			int i_l_msg = c.getColumnIndexOrThrow(COL_LASTEST_MSG);
			int i_unread = c.getColumnIndexOrThrow(COL_UNREAD_MSG_NUM);
			int i_time = c.getColumnIndexOrThrow(COL_CREATE_TIME);
			int i_name = c.getColumnIndexOrThrow(COL_NAME);
			int i_avatar = c.getColumnIndexOrThrow(COL_AVATAR);
			int i_update = c.getColumnIndexOrThrow(COL_UPDATE_TIME);
			int i_my_uuid = c.getColumnIndexOrThrow(COL_MY_USER_ID);

			while (!c.isAfterLast()) {
				long id = c.getLong(i_id);
				long userId = c.getLong(i_userid);
				String from = c.getString(i_from);
				String msgTableName = c.getString(i_table_name);
				short latestMsgType = c.getShort(i_l_type);
				String latestMsg = c.getString(i_l_msg);
				int unread = c.getInt(i_unread);
				long createTime = c.getLong(i_time);
				String name = c.getString(i_name);
				String avatar = c.getString(i_avatar);
				long update = c.getLong(i_update);
				long myuuid = c.getLong(i_my_uuid);

				// The arguments follow the order in which the columns are read; it must match
				// TChat's constructor, and the same holds in getTChatFromCursor.
				TChat chat = new TChat(id, userId, from, msgTableName,
						latestMsgType, latestMsg, unread, createTime, name,
						avatar, update, myuuid);
				tChats.add(chat);
				c.moveToNext();
			}
		}
		return tChats;
	}

	private TChat getTChatFromCursor(Cursor c) {
		if (c == null) {
			return null;
		}
		TChat chat = null;
		// Reads only the cursor's first row and ignores the rest; with no rows it returns null.
		if (c.moveToFirst()) {
			int i_id = c.getColumnIndexOrThrow(COL_ID);
			int i_userid = c.getColumnIndexOrThrow(COL_USER_ID);
			int i_from = c.getColumnIndexOrThrow(COL_FROM);
			int i_table_name = c.getColumnIndexOrThrow(COL_MSG_TABLE_NAME);
			int i_l_type = c.getColumnIndexOrThrow(COL_LASTEST_MSG_TYPE);
			int i_l_msg = c.getColumnIndexOrThrow(COL_LASTEST_MSG);
			int i_unread = c.getColumnIndexOrThrow(COL_UNREAD_MSG_NUM);
			int i_time = c.getColumnIndexOrThrow(COL_CREATE_TIME);
			int i_name = c.getColumnIndexOrThrow(COL_NAME);
			int i_avatar = c.getColumnIndexOrThrow(COL_AVATAR);
			int i_update = c.getColumnIndexOrThrow(COL_UPDATE_TIME);
			int i_uuid = c.getColumnIndexOrThrow(COL_MY_USER_ID);

			long id = c.getLong(i_id);
			long userId = c.getLong(i_userid);
			String from = c.getString(i_from);
			String msgTableName = c.getString(i_table_name);
			short latestMsgType = c.getShort(i_l_type);
			String latestMsg = c.getString(i_l_msg);
			int unread = c.getInt(i_unread);
			long createTime = c.getLong(i_time);
			String name = c.getString(i_name);
			String avatar = c.getString(i_avatar);
			long update = c.getLong(i_update);
			long myuuid = c.getLong(i_uuid);

			chat = new TChat(id, userId, from, msgTableName, latestMsgType, latestMsg, unread,
					createTime, name, avatar, update, myuuid);
		}
		return chat;
	}

	/**
	 * Keys here must match the COL_ constants read back by the mappers.
	 */
	private ContentValues generateContentValues(TChat tchat) {
		ContentValues cv = new ContentValues();
		cv.put(COL_USER_ID, tchat.userId);
		cv.put(COL_FROM, tchat.from);
		cv.put(COL_MSG_TABLE_NAME, tchat.msgTableName);
		cv.put(COL_LASTEST_MSG_TYPE, tchat.latestMsgType);
		cv.put(COL_LASTEST_MSG, tchat.latestMsg);
		cv.put(COL_UNREAD_MSG_NUM, tchat.unReadCount);
		cv.put(COL_CREATE_TIME, tchat.createTime);
		cv.put(COL_NAME, tchat.name);
		cv.put(COL_AVATAR, tchat.avatar);
		cv.put(COL_UPDATE_TIME, tchat.updateTime);
		cv.put(COL_MY_USER_ID, tchat.myUserId);
		return cv;
	}

}
