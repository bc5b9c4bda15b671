/*
 * One schema migration step run on an open database; may throw anything.
 */
package com.velsator.managers.storage;

import android.database.sqlite.SQLiteDatabase;

public interface VersionUpdater {
	public void update(SQLiteDatabase db) throws Exception;
}
