/*
 * Maps a bookmark to a row of the bookmarks table. save writes the public fields as columns,
 * inserting while the record has no id and updating by id otherwise. load reads them back from a
 * cursor already on a row.
 */
package com.velsator.database.entities;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsator.model.DbRecord;

public final class Bookmark extends DbRecord {
	
	public String name = "";
	
	public int position;
	
	public double percent;
	
	public String text = "";
	
	public int bookId;
	
	public int type = 1;
	
	@Override
	public final int save(final SQLiteDatabase database) {
		final ContentValues values = new ContentValues();
		values.put("name", name);
		// The integer position is stored as text, and load parses it back, so positionData must
		// hold a decimal integer string.
		values.put("positionData", String.valueOf(position));
		values.put("percentagePosition", percent);
		values.put("text", text);
		values.put("bookId", bookId);
		values.put("type", type);
		if (isNew()) {
			// insert returns the new row id, or -1 on failure, which keeps the record counted as
			// new.
			setId((int) database.insert("bookmarks", null, values));
		} else {
			database.update("bookmarks", values, (new StringBuilder("id = ")).append(getId()).toString(), null);
		}
		return getId();
	}
	
	@Override
	public final String getTableName() {
		return "bookmarks";
	}
	
	@Override
	public final void load(final Cursor cursor) {
		setId(cursor.getInt(cursor.getColumnIndex("id")));
		name = cursor.getString(cursor.getColumnIndex("name"));
		position = Integer.parseInt(cursor.getString(cursor.getColumnIndex("positionData")));
		percent = cursor.getDouble(cursor.getColumnIndex("percentagePosition"));
		text = cursor.getString(cursor.getColumnIndex("text"));
		bookId = cursor.getInt(cursor.getColumnIndex("bookId"));
		type = cursor.getInt(cursor.getColumnIndex("type"));
	}
	
}
