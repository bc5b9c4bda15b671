/*
 * Stores a quoted passage and its position for a book in the "quotes" table. create reads one
 * cursor row into the fields, and saveOrUpdateObject writes them back, inserting or updating
 * depending on isNew().
 */
package com.velsator.objects.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsator.objects.PersistentObject;

import java.io.IOException;

public class Quote extends PersistentObject {
	public int bookId;
	public String quote;
	public int position;
	
	@Override
	public String tableName() {
		return "quotes";
	}

	@Override
	public void create(Cursor cursor) throws IOException {
		setId(cursor.getInt(cursor.getColumnIndex("id")));
		bookId=cursor.getInt(cursor.getColumnIndex("bookId"));
		quote=cursor.getString(cursor.getColumnIndex("quote"));
		position=cursor.getInt(cursor.getColumnIndex("position"));
	}

	@Override
	public int saveOrUpdateObject(SQLiteDatabase database) throws Exception {
		ContentValues cv=new ContentValues();
		cv.put("bookId",bookId);
		cv.put("quote", quote);
		cv.put("position", position);
		if (isNew()) {
			long id=database.insert(tableName(), null, cv);
			// insert returns the new row id as a long, or -1 on failure; it is cast to int and
			// kept as this object's id.
			setId((int)id);
		}
		else {
			database.update(tableName(), cv, "id = "+getId(), null);
		}
		return this.getId();
	}
}
