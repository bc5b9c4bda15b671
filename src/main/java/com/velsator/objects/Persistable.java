/*
 * Contract for objects stored in SQLite: a table name, a save that returns the row id, and loading
 * from a cursor row.
 */
package com.velsator.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface Persistable {

	public String tableName();

	/**
	 * Inserts or updates object data.
	 */
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception;

	public void create(Cursor c) throws Exception;

}
