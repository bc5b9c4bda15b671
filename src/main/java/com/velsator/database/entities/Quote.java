/*
 * Maps a quote, its book id and its position to the "quotes" table; save inserts a new row or
 * updates the existing one by id, and load reads the row back. Book.addQuote creates and saves
 * quotes, and Book.loadQuotes reads them.
 */
package com.velsator.database.entities;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsator.model.DbRecord;

public final class Quote extends DbRecord {

    public int bookId;
    public String text;
    public int position;

    @Override
    public int save(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("bookId", bookId);
        // The text field is stored in the "quote" column, which load reads back.
        values.put("quote", text);
        values.put("position", position);
        
        if (isNew()){
            setId((int) db.insert(getTableName(), null, values));
        } else {
            db.update(getTableName(), values, "id = " + getId(), null);
        }
        return getId();
    }

    @Override
    public String getTableName() {
        return "quotes";
    }

    @Override
    public void load(Cursor cursor) {
        setId(cursor.getInt(cursor.getColumnIndex("id")));
        bookId = cursor.getInt(cursor.getColumnIndex("bookId"));
        text = cursor.getString(cursor.getColumnIndex("quote"));
        position = cursor.getInt(cursor.getColumnIndex("position"));
    }

}
