/*
 * Gives each DAO subclass the shared DBHelper instance, fetched at construction.
 */
package com.brimero.yoyo.model.dao;

public class BaseDAO {
	protected DBHelper mDbHelper;

	public BaseDAO() {
		mDbHelper = DBHelper.getInstance();
	}

}
