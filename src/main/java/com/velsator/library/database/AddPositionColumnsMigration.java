/*
 * Adds integer startPosition and endPosition columns to books for version 10 minus 2, that is
 * version 8; the two statements run separately, so the first can stand if the second fails.
 */
package com.velsator.library.database;

import android.database.sqlite.SQLiteDatabase;

final class AddPositionColumnsMigration implements DatabaseMigration {
	private DatabaseHelper helper;
	
	AddPositionColumnsMigration(final DatabaseHelper helper) {
		this.helper = helper;
	}
	
	@Override
	public final void migrate(final SQLiteDatabase db) {
		db.execSQL("alter table books add column startPosition integer");
		db.execSQL("alter table books add column endPosition integer");
	}
}
