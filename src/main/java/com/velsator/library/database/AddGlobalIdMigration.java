/*
 * Adds a text column globalId to the books table; DatabaseHelper runs it for version 10, and
 * existing rows get NULL.
 */
package com.velsator.library.database;

import android.database.sqlite.SQLiteDatabase;

final class AddGlobalIdMigration implements DatabaseMigration {
	private DatabaseHelper helper;
	
	AddGlobalIdMigration(final DatabaseHelper helper) {
		this.helper = helper;
	}
	
	@Override
	public final void migrate(final SQLiteDatabase db) {
		db.execSQL("alter table books add column globalId text");
	}
}
