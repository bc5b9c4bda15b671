package com.velsator.library.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Returns the column names of the table in declaration order. table_info yields one row per
     * column, with the name in column 1. The table name is spliced into the SQL text, so it must
     * be a plain identifier.
     */
    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("pragma table_info(" + table + ")", null)) {
            while (c.moveToNext()) names.add(c.getString(1));
        }
        return names;
    }

    @Test
    public void freshDatabaseHoldsTheWholeSchema() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new DatabaseHelper(context, "fresh", 10).getWritableDatabase();
        assertTrue(columns(db, "books").containsAll(List.of("startPosition", "endPosition", "globalId")));
        // Exact list equality pins both the set and the order of the quotes columns, unlike the
        // containsAll checks around it.
        assertEquals(List.of("id", "bookId", "quote", "position"), columns(db, "quotes"));
        assertTrue(columns(db, "settings").contains("rotateBook"));
    }

    @Test
    public void upgradeFromSevenRunsMigrationsEightToTen() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old"), null);
        // A database holding only a minimal books table, stamped with version 7. That is below the
        // 10 the helper is later opened with, so the helper takes its upgrade path.
        old.execSQL("create table books (id integer primary key autoincrement,title text)");
        old.setVersion(7);
        // Closed so that the helper opens the file afresh and sees the stored version.
        old.close();
        SQLiteDatabase db = new DatabaseHelper(context, "old", 10).getWritableDatabase();
        assertEquals(10, db.getVersion());
        assertTrue(columns(db, "books").containsAll(List.of("startPosition", "endPosition", "globalId")));
        // The quotes table did not exist at version 7, so its four columns show that the
        // migrations created it.
        assertEquals(4, columns(db, "quotes").size());
    }
}
