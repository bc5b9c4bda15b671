/*
 * Maintains the profile_style link table, which ties a profile id to the ids of its styles.
 * Profile.save calls removeStyles and then insertStyles to replace the links, and Profile.load
 * calls loadStyles to fetch the styles back.
 */
package com.velsator.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsator.library.BookFinalizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ProfileStyles {
    private static String profileStyleTable = "profile_style";

    public static void removeStyles(Profile profile) {
        // A profile without an id has no link rows, so nothing is deleted.
        if (!profile.isNew()) {
            SQLiteDatabase db = BookFinalizer.getWritableDatabase();
            db.delete(profileStyleTable, "profileId = " + profile.getId(), null);
        }
    }

    /**
     * Inserts one row per style in list order; each style must already be saved so getId returns
     * its row id.
     */
    public static void insertStyles(Profile profile, List styles) {
        SQLiteDatabase db = BookFinalizer.getWritableDatabase();
        for (Iterator iter = styles.iterator(); iter.hasNext(); ) {
            BookStyle style = (BookStyle)iter.next();
            ContentValues values = new ContentValues();
            values.put("profileId", profile.getId());
            values.put("styleId", style.getId());
            db.insert(profileStyleTable, null, values);
        }
    }

    /**
     * There is no ORDER BY, so the order of the rows comes from SQLite; Profile.load relies on the
     * insertion order. The cursor is closed before returning.
     */
    public static List loadStyles(Profile profile) {
        List result = new ArrayList();
        Cursor cursor = BookFinalizer
                .getReadableDatabase()
                .rawQuery("select styleId from " + profileStyleTable + " where profileId = " + profile.getId(), null);
        try {
            // Each styleId is resolved by BookFinalizer.load into a fresh BookStyle.
            while(cursor.moveToNext())
                result.add((BookStyle) BookFinalizer.load(cursor.getInt(0), new BookStyle()));
        } finally {
            cursor.close();
        }
        return result;
    }
}
