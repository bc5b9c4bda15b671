/*
 * Creates the quotes table for version 9, with the same definition that onCreate uses for a new
 * database.
 */
package com.velsator.library.database;

import android.database.sqlite.SQLiteDatabase;

final class CreateQuotesMigration implements DatabaseMigration {
	private DatabaseHelper helper;
	
	CreateQuotesMigration(final DatabaseHelper helper) {
		this.helper = helper;
	}
	
	@Override
	public final void migrate(final SQLiteDatabase db) {
		db.execSQL("create table quotes (id integer primary key autoincrement,bookId integer,quote text,position integer)");
	}
}
