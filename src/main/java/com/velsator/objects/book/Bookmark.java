/*
 * Maps one row of the "bookmarks" table to these fields and back. create reads a cursor row into
 * the fields. saveOrUpdateObject writes them back, inserting a row when isNew() is true and
 * otherwise updating the row whose id matches getId().
 */
package com.velsator.objects.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsator.objects.PersistentObject;

import java.io.IOException;

public class Bookmark extends PersistentObject{
	
	/**
	 * Values for the type field; a new object starts as BOOKMARK.
	 */
	public static final int LAST_READ_POSITION=0;
	public static final int BOOKMARK=1;
	public static final int CONTENT_ITEM=2;
	//Name of page
	public String name="";
	//Position in book
	public int positionData;
	public double percentagePosition;
	//Text of position
	public String text="";
	//Book identifier
	public int bookId;
	//Type of bookmark (bookmark, content item, last read position)
	public int type=BOOKMARK;
	
	@Override
	public String tableName() {
		return "bookmarks";
	}

	@Override
	public void create(Cursor cursor) throws IOException {
		setId(cursor.getInt(cursor.getColumnIndex("id")));
		name=cursor.getString(cursor.getColumnIndex("name"));
		// positionData is stored as text, so it is parsed back here; a stored value that is not a
		// number throws NumberFormatException.
		positionData=Integer.parseInt(cursor.getString(cursor.getColumnIndex("positionData")));
		percentagePosition=cursor.getDouble(cursor.getColumnIndex("percentagePosition"));
		text=cursor.getString(cursor.getColumnIndex("text"));
		bookId=cursor.getInt(cursor.getColumnIndex("bookId"));
		type=cursor.getInt(cursor.getColumnIndex("type"));
	}

	@Override
	public int saveOrUpdateObject(SQLiteDatabase database) throws Exception {
		ContentValues cv=new ContentValues();
		cv.put("name",name);
		// Appending "" stores the int as a string, which matches the parse in create.
		cv.put("positionData",positionData+"");
		cv.put("percentagePosition",percentagePosition);
		cv.put("text",text);
		cv.put("bookId",bookId);
		cv.put("type",type);
		if (isNew()) {
			long id=database.insert(tableName(), null, cv);
			// The long row id from insert is narrowed to int; a failed insert returns -1, and that
			// becomes the id.
			setId((int)id);
		}
		else {
			database.update(tableName(), cv, "id = "+getId(), null);
		}
		return this.getId();
	}

}
