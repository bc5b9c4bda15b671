/*
 * Holds extra metadata for a book and persists it in the "extendedBooks" table. create fills the
 * string fields from a cursor row by column name. saveOrUpdateObject writes the same eleven
 * strings, inserting when isNew() is true and otherwise updating the row with this object's id.
 * The translators and sequences lists are read and written by neither method, so these methods do
 * not persist them.
 */
package com.velsator.objects.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsator.objects.PersistentObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExtendedBook extends PersistentObject{

	public String originalTitle="";
	public String annotation="";
	public String keywords="";
	public String date="";
	public String srcLang="";
	public String specialData="";
	public String url="";
	//Generation of book
	public String creator="";
	public String version="";
	public String history="";
	public String programUsed="";
	/**
	 * Starts empty; create and saveOrUpdateObject leave both lists untouched.
	 */
	public List<Author> translators=new ArrayList<Author>();
	public List<BookSequence> sequences=new ArrayList<BookSequence>();
	
	@Override
	public String tableName() {
		return "extendedBooks";
	}

	@Override
	public void create(Cursor cursor) throws IOException {
		// Columns are looked up by name; a column missing from the cursor gives index -1, and the
		// getter then fails.
		setId(cursor.getInt(cursor.getColumnIndex("id")));
		originalTitle=cursor.getString(cursor.getColumnIndex("originalTitle"));
		annotation=cursor.getString(cursor.getColumnIndex("annotation"));
		keywords=cursor.getString(cursor.getColumnIndex("keywords"));
		date=cursor.getString(cursor.getColumnIndex("date"));
		srcLang=cursor.getString(cursor.getColumnIndex("srcLang"));
		url=cursor.getString(cursor.getColumnIndex("url"));
		creator=cursor.getString(cursor.getColumnIndex("creator"));
		version=cursor.getString(cursor.getColumnIndex("version"));
		history=cursor.getString(cursor.getColumnIndex("history"));
		programUsed=cursor.getString(cursor.getColumnIndex("programUsed"));
		// specialData is read last here but written in the same ContentValues as the others, so
		// column order in the query does not matter.
		specialData=cursor.getString(cursor.getColumnIndex("specialData"));
	}

	@Override
	public int saveOrUpdateObject(SQLiteDatabase database) throws Exception {
		ContentValues cv=new ContentValues();
		cv.put("originalTitle", originalTitle);
		cv.put("annotation", annotation);
		cv.put("keywords", keywords);
		cv.put("date", date);
		cv.put("srcLang", srcLang);
		cv.put("url", url);
		cv.put("creator", creator);
		cv.put("version", version);
		cv.put("history", history);
		cv.put("programUsed", programUsed);
		cv.put("specialData",specialData);
		if (isNew()) {
			long id=database.insert(tableName(), null, cv);
			// The long row id is cast to int and kept as the id; a failed insert returns -1.
			setId((int)id);
		}
		else {
			// The where clause is built by appending the integer id, so at most the row with that
			// id changes.
			database.update(tableName(), cv, "id = "+getId(), null);
		}
		return this.getId();
	}

}
