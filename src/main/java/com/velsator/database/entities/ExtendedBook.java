/*
 * Holds a book's extended description (original title, annotation, keywords, date, source
 * language, creator, version and more) as a database record in the extendedBooks table. save puts
 * the scalar string fields into ContentValues. It then inserts a new row and takes the generated
 * row id as the record id, or it updates the row that matches the current id. load reads the same
 * columns back from a cursor positioned on a row. The parsers fill the authors and sequences lists
 * in memory only, because neither save nor load touches them.
 */
package com.velsator.database.entities;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsator.model.DbRecord;

import java.util.ArrayList;
import java.util.List;

public final class ExtendedBook extends DbRecord {
    public String originalTitle = "";
    public String creator = "";
    // translators of the book
    public List authors = new ArrayList();

    public String date = "";
    private String history = "";
    public String annotation = "";
    public String srcLang = "";

    /**
     * Series entries added by the FB2 parser as BookLocation objects, where the uri holds the
     * series name and the file name holds the number within the series.
     */
    public List sequences = new ArrayList();
    private String specialData = "";

    private String url = "";
    public String keywords = "";
    private String programUsed = "";
    public String version = "";

    @Override
    public final String getTableName() {
        return "extendedBooks";
    }

    @Override
    public final int save(SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("originalTitle", originalTitle);
        values.put("annotation", annotation);
        values.put("keywords", keywords);
        values.put("date", date);
        values.put("srcLang", srcLang);
        values.put("url", url);
        values.put("creator", creator);
        values.put("version", version);
        values.put("history", history);
        values.put("programUsed", programUsed);
        values.put("specialData", specialData);

        // A new record gets its id from SQLiteDatabase.insert, which returns the new row id or -1
        // when the insert fails; that value becomes the id that save returns.
        if (isNew()) {
            setId((int) db.insert("extendedBooks", null, values));
        } else {
            // The where clause is built from the numeric id, so only the row carrying this
            // record's id is rewritten; the number of updated rows is not checked.
            db.update("extendedBooks", values, "id = " + getId(), null);
        }
        return getId();
    }

    @Override
    public final void load(Cursor cursor) {
        // The cursor must expose every column read here, because getColumnIndex gives -1 for a
        // column that is absent.
        setId(cursor.getInt(cursor.getColumnIndex("id")));
        originalTitle = cursor.getString(cursor.getColumnIndex("originalTitle"));
        annotation = cursor.getString(cursor.getColumnIndex("annotation"));
        keywords = cursor.getString(cursor.getColumnIndex("keywords"));
        date = cursor.getString(cursor.getColumnIndex("date"));
        srcLang = cursor.getString(cursor.getColumnIndex("srcLang"));
        url = cursor.getString(cursor.getColumnIndex("url"));
        creator = cursor.getString(cursor.getColumnIndex("creator"));
        version = cursor.getString(cursor.getColumnIndex("version"));
        history = cursor.getString(cursor.getColumnIndex("history"));
        programUsed = cursor.getString(cursor.getColumnIndex("programUsed"));
        specialData = cursor.getString(cursor.getColumnIndex("specialData"));
    }
}
