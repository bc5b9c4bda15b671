/*
 * Records that name their table, save to a database and load from a cursor.
 */
package com.velsator.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface Persistable {

	String getTableName();
	
	int save(SQLiteDatabase database);
	
	void load(Cursor cursor);
	
}
