package com.brimero.yoyo.usage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brimero.yoyo.MainApplication;

/**
 * The usage-report database "yoyo_usage.db" with t_report, one row per report line waiting to
 * be sent. Failures are logged and reported through the return values, never thrown.
 */
public class UsageDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "UsageDBHelper";
    private static final String DB_NAME = "yoyo_usage.db";
    private static final int DB_VERSION = 1;

    private static UsageDBHelper instance;

    private UsageDBHelper() {
        super(MainApplication.getContext(), DB_NAME, null, DB_VERSION);
    }

    public static synchronized UsageDBHelper getInstance() {
        if (instance == null) {
            instance = new UsageDBHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + UsageReportDao.TB_NAME + " ("
                + UsageReportDao.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + UsageReportDao.COL_REPORT_CONTENT + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /** The rows of a raw SELECT, or null when it fails. */
    public Cursor query(String sql) {
        try {
            return getWritableDatabase().rawQuery(sql, null);
        } catch (Exception e) {
            Log.e(TAG, "query failed: " + sql + ": " + e);
            return null;
        }
    }

    /** The new row id, or -1. */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return getWritableDatabase().insert(table, nullColumnHack, values);
        } catch (Exception e) {
            Log.e(TAG, "insert into " + table + " failed: " + e);
            return -1;
        }
    }

    /** The number of rows deleted; 0 when the delete fails. */
    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return getWritableDatabase().delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            Log.e(TAG, "delete from " + table + " failed: " + e);
            return 0;
        }
    }
}
