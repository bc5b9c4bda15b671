/*
 * One schema change applied to the open database during an upgrade, registered by its target
 * version.
 */
package com.velsator.library.database;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseMigration {
    void migrate(final SQLiteDatabase db);
}
