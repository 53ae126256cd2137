/*
 * Keeps door records and floor records in a local SQLite database named colldb, at schema version
 * 4. Door rows live in CollTbl: they are read by cid or all at once, updated by their _id and
 * deleted by their id column. Floor rows live in CollTbl_FLOOER and are read by floor_id. The
 * insert and delete methods close the database after each call. The query methods return open
 * cursors, which the caller must close.
 */
package com.brimero.yoyo.addforlu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brimero.yoyo.model.entity.DoorEntity;

public class DBHelper extends SQLiteOpenHelper {
    private static final int version = 1;
    private static final String TBL_NAME = "CollTbl";
    private static final String TBL_NAME_FLOOER = "CollTbl_FLOOER";
    private static final String DB_NAME = "colldb";

    private static final String CRETAE_TBL = "create table " + TBL_NAME
            + "(_id INTEGER PRIMARY KEY," + "ssid text," + "name text,"
            + "status integer," + "type integer," + "id integer,"
            + "end_time integer," + "time_out text," + "join_type integer,"
            + "floor_id integer,"
            + "floor_num integer default 0,"
            + "floor_name text,"
            + "cid integer)";
    private static final String CRETAE_TBL_FLOOER = "create table " + TBL_NAME_FLOOER
            + "(_id INTEGER PRIMARY KEY,"
            + "floor_num integer,"
            + "floor_name text,"
            + "floor_id integer)";

    private SQLiteDatabase db;

    public DBHelper(Context c) {
        // The 4 passed here is the schema version SQLiteOpenHelper compares against the file to
        // decide between onCreate and onUpgrade.
        super(c, DB_NAME, null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Kept so that close() can also shut the handle given during creation.
        this.db = db;
        db.execSQL(CRETAE_TBL);
        db.execSQL(CRETAE_TBL_FLOOER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only for an existing file below version 4, and adds cid to CollTbl whatever the old
        // version was. A fresh install already gets cid from onCreate.
        db.execSQL("alter table " + TBL_NAME + " add cid integer");
    }

    public void insert(ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TBL_NAME, null, values);
        db.close();
    }

    /**
     * Overloads are chosen by parameter type: query(5L) searches CollTbl by cid, while query(5)
     * goes to the floor table by floor_id. An int argument therefore never reaches this method.
     */
    public Cursor query(long cid) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.query(TBL_NAME, null, "cid=?", new String[]{cid + ""},
                null, null, null);
    }


    /**
     * Returns every CollTbl row.
     */
    public Cursor query() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.query(TBL_NAME, null, null, null,
                null, null, null);
    }

    /**
     * Reads the floor table, not CollTbl, matching on floor_id.
     */
    public Cursor query(int floor_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.query(TBL_NAME_FLOOER, null, "floor_id=?", new String[]{floor_id + ""},
                null, null, null);
    }


    public void del(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TBL_NAME, "id=?", new String[]{String.valueOf(id)});
        db.close();
    }

    public void delFloor(int id, int floor_num) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes from CollTbl, not the floor table, and only rows whose id and floor_num both
        // match.
        db.delete(TBL_NAME, "id=? and floor_num=?", new String[]{String.valueOf(id), String.valueOf(floor_num)});
        db.close();
    }


    /**
     * Matches the row by its _id key, not by the id column, and rewrites the listed columns.
     * floor_id and cid keep their old values, and no row changes when no _id matches.
     */
    public void updateSH(int id, DoorEntity doorEntity) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("ssid", doorEntity.ssid);
        values.put("name", doorEntity.name);
        values.put("status", doorEntity.status);
        values.put("type", doorEntity.type);
        values.put("id", doorEntity.id);
        values.put("end_time", doorEntity.end_time);
        values.put("join_type", doorEntity.join_type);
        // As text "true"/"false", which the readers parse with Boolean.parseBoolean.
        values.put("time_out", String.valueOf(doorEntity.time_out));
        values.put("floor_num", doorEntity.floor_num);
        values.put("floor_name", doorEntity.floor_name);

        db.update(TBL_NAME, values, "_id=?", new String[]{id + ""});
        db.close();
    }

    @Override
    public void close() {
        if (this.db != null) {
            this.db.close();
        }
        super.close();
    }

    /**
     * Counts rows by loading all of CollTbl into a cursor, and returns 0 when no cursor comes
     * back.
     */
    public int queryNum() {
        SQLiteDatabase db = this.getWritableDatabase();
        int num = 0;
        Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_NAME, null);
        if (cursor != null) {
            num = cursor.getCount();
            cursor.close();
        }
        return num;
    }
}
