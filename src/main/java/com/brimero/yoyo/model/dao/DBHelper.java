package com.brimero.yoyo.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.controller.utils.Log;
import com.brimero.yoyo.controller.utils.SimpleCallback;

/**
 * The chat database "yoyo_chat.db", shared by every DAO through getInstance(). It creates
 * t_chats (one row per conversation); TMsgDAO creates the per-conversation message tables
 * itself. Failures are logged and reported through the return values (null cursor, -1, 0 rows,
 * false), never thrown. A subclass serves another database file with its own create statement.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;

    private static DBHelper instance;

    private final String tag = getClass().getSimpleName();
    private final String createSql;

    private DBHelper() {
        this("yoyo_chat.db", "CREATE TABLE IF NOT EXISTS " + TChatDAO.T_NAME + " ("
                + TChatDAO.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TChatDAO.COL_USER_ID + " INTEGER, "
                + TChatDAO.COL_FROM + " TEXT, "
                + TChatDAO.COL_MSG_TABLE_NAME + " TEXT, "
                + TChatDAO.COL_LASTEST_MSG_TYPE + " INTEGER, "
                + TChatDAO.COL_LASTEST_MSG + " TEXT, "
                + TChatDAO.COL_UNREAD_MSG_NUM + " INTEGER DEFAULT 0, "
                + TChatDAO.COL_CREATE_TIME + " INTEGER, "
                + TChatDAO.COL_NAME + " TEXT, "
                + TChatDAO.COL_AVATAR + " TEXT, "
                + TChatDAO.COL_UPDATE_TIME + " INTEGER, "
                + TChatDAO.COL_MY_USER_ID + " INTEGER)");
    }

    /** A database file dbName whose tables createSql makes (run again on an upgrade). */
    protected DBHelper(String dbName, String createSql) {
        super(MainApplication.getContext(), dbName, null, DB_VERSION);
        this.createSql = createSql;
    }

    public static synchronized DBHelper getInstance() {
        if (instance == null) {
            instance = new DBHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /** The rows of a raw SELECT, or null when it fails (e.g. the table does not exist). */
    public Cursor query(String sql) {
        try {
            return getWritableDatabase().rawQuery(sql, null);
        } catch (Exception e) {
            Log.e(tag, "query failed: " + sql + ": " + e);
            return null;
        }
    }

    /** The new row id, or -1. */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return getWritableDatabase().insert(table, nullColumnHack, values);
        } catch (Exception e) {
            Log.e(tag, "insert into " + table + " failed: " + e);
            return -1;
        }
    }

    /** The number of rows changed; 0 when the update fails. */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return getWritableDatabase().update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            Log.e(tag, "update of " + table + " failed: " + e);
            return 0;
        }
    }

    /** The number of rows deleted; 0 when the delete fails. */
    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return getWritableDatabase().delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            Log.e(tag, "delete from " + table + " failed: " + e);
            return 0;
        }
    }

    public void execSQL(String sql) {
        try {
            getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
            Log.e(tag, "execSQL failed: " + sql + ": " + e);
        }
    }

    public void dropTable(String tableName) {
        execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Runs callback.onCallback(null) inside one transaction: its writes are kept together, or
     * none are when it throws. True when the transaction was committed.
     */
    public boolean execTransaction(SimpleCallback callback) {
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
        } catch (Exception e) {
            Log.e(tag, "database not writable: " + e);
            return false;
        }
        db.beginTransaction();
        try {
            callback.onCallback(null);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(tag, "transaction rolled back: " + e);
            return false;
        } finally {
            db.endTransaction();
        }
    }
}
