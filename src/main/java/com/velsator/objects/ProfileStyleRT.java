/*
 * Maintains the profile_style link table, which ties a profile id to the ids of its styles.
 * Profile.saveOrUpdateObject clears and recreates the links after saving. Profile.create reads
 * them back with getStylesForProfile, loading each style through DataStore.
 */
package com.velsator.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsator.managers.DataStore;

import java.util.ArrayList;
import java.util.List;

/*
 * Relation table between profiles and styles.
 */

public class ProfileStyleRT {

	private static String TABLE = "profile_style";

	/**
	 * An unsaved profile has no links, so nothing is deleted for it.
	 */
	public static void clearRelationForProfile(Profile profile) {

		if (!profile.isNew()) {
			SQLiteDatabase db = DataStore.getWritableDatabase();
			db.delete(TABLE, "profileId = "
					+ profile.getId(), null);
		}

	}

	/**
	 * Inserts one link per style, so profile and style ids must be assigned first; a style listed
	 * twice gets two rows.
	 */
	public static void createRelationForProfile(Profile profile,
			List<BookStyle> styles) {
		SQLiteDatabase db = DataStore.getWritableDatabase();

		for (BookStyle style : styles) {

			ContentValues cv = new ContentValues();
			cv.put("profileId", profile.getId());
			cv.put("styleId", style.getId());

			db.insert(TABLE, null, cv);

		}

	}
	
	public static List<BookStyle> getStylesForProfile(Profile profile) throws Exception
	{
		List<BookStyle> styles = new ArrayList<>();
		SQLiteDatabase db = DataStore.getReadableDatabase();
		// No sort is applied, so styles come back in the row order the database returns.
		Cursor c = db.rawQuery("select styleId from " + TABLE + " where profileId = " + profile.getId(), null);
		
		try {
			while(c.moveToNext())
			{	
				// Each link is resolved by loading the BookStyle row with that id into a fresh
				// object.
				BookStyle style = (BookStyle) DataStore.loadObject(c.getInt(0), new BookStyle());
				styles.add(style);
			}
		} finally {
			c.close();
		}
		
		return styles;
	}
}
