/*
 * Reads and writes the t_report table through the shared UsageDBHelper, where usage report lines
 * wait until they are posted. Rows are added with insert, read in batches by peekHit, removed by
 * id with deleteHits once posted, and counted with getSurplusNum to decide whether another sending
 * round is needed.
 */
package com.brimero.yoyo.usage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 数据访问接口， 读取DB
 * 
 */
public class UsageReportDao {
	private UsageDBHelper mDbHelper;
	public static final String TB_NAME = "t_report";
	public static final String COL_ID = "_id";
	public static final String COL_REPORT_CONTENT = "report_content";

	public UsageReportDao() {
		mDbHelper = UsageDBHelper.getInstance();
	}

	/**
	 * 上报内容的总数，用于在上报后根据这个值确定是否继续循环上报。
	 */
	public int getSurplusNum(){
		// Stays 0 when the table is empty or the query throws.
		int num = 0;
        String c = "SELECT count(*) FROM " + TB_NAME;
        Cursor cursor = mDbHelper.query(c);
        try {
            if (cursor.moveToFirst()) {
                num=cursor.getInt(0);
            }
        } catch (Exception e) {  
            Log.d("Exception", e.toString());  
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return num;
	}
	
	/**
	 * 添加
	 */
	public long insert(ReportEntity hit) {
		return mDbHelper.insert(TB_NAME, COL_ID, generateContentValues(hit));
	}

	/**
	 * Only the content column is set; the entity's id is not written here.
	 */
	private ContentValues generateContentValues(ReportEntity hit) {
		ContentValues values = new ContentValues();
		values.put(COL_REPORT_CONTENT, hit.reportContent);
		return values;
	}

	/**
	 * 删除多个Id
	 * 
	 * @param hits 行为列表
	 */
	public void deleteHits(List<ReportEntity> hits) {
		if (hits != null && !hits.isEmpty()) {
			String[] ids = new String[hits.size()];
			// One placeholder per entity, e.g. three hits give "_id in (?,?,?)" bound to their ids
			// as strings; a null or empty list skips the delete entirely.
			String where = String.format(COL_ID + " in (%s)",
					TextUtils.join(",", Collections.nCopies(ids.length, "?")));
			int i = 0;
			for (ReportEntity info : hits) {
				ids[i++] = Long.toString(info.id);
			}
			mDbHelper.delete(TB_NAME, where, ids);
		}
	}

	/**
	 * 取出前hit条记录
	 * 
	 * @param hit 最多取出的条数
	 */
	public ArrayList<ReportEntity> peekHit(int hit) {
		ArrayList<ReportEntity> lists = new ArrayList<ReportEntity>();
		// LIMIT 0 , hit means offset 0 and at most hit rows; no ORDER BY is given.
		String c = "SELECT * FROM " + TB_NAME + " LIMIT " + "0" + " , " + hit;

		Cursor cursor = mDbHelper.query(c);
		try {
			if (cursor.moveToFirst()) {
				// Column indexes are looked up once before the loop; on any exception the rows
				// read so far are still returned.
				int id_id = cursor.getColumnIndexOrThrow(COL_ID);
				int reportcontent_id = cursor.getColumnIndexOrThrow(COL_REPORT_CONTENT);
				while (!cursor.isAfterLast()) {
					ReportEntity info = new ReportEntity();
					info.id = cursor.getLong(id_id);
					info.reportContent = cursor.getString(reportcontent_id);
					lists.add(info);
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {  
				Log.d("Exception", e.toString());  
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lists;

	}
}
