/*
 * Stores the application-wide reader settings as one row of the settings table. The constructor
 * supplies defaults; save writes the fields to columns, with booleans as 1 or 0 and the charset by
 * name, and load reads the same columns back and sets the id, so later saves update that row.
 */
package com.velsator.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.nio.charset.Charset;

public final class Settings2 extends DbRecord
{
    public int rotateMenu;
    public int rotateBook;
    private int dictionaryEnabled;
    private int animatePageSlide;
    private int reservedValue;
    private int reservedFlag;
    private String reservedText;
    public int animationSpeed;
    private String lang;
    public Charset fileEncoding;
    public int scrollMode;
    private boolean showStatusLine;
    public int imageQuality;
    public boolean hyphenation;
    public int lastReadBookId;
    private int userId;
    public String downloadFolder;
    private boolean showOpenBookMessage;
    private int statusType;
    private String enruFile;

    /**
     * lastReadBookId is not set here and starts at 0.
     */
    public Settings2()
    {
        rotateMenu = 0;
        rotateBook = 0;
        dictionaryEnabled = 0;
        animatePageSlide = 0;
        reservedValue = 1;
        reservedFlag = 0;
        reservedText = "";
        animationSpeed = 1;
        lang = "ru";
        fileEncoding = Charset.forName("utf-8");
        scrollMode = 2;
        showStatusLine = true;
        imageQuality = 1;
        hyphenation = true;
        userId = -1;
        downloadFolder = "";
        showOpenBookMessage = true;
        statusType = 0;
        enruFile = "";
    }

    @Override
    public int save(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("lang", lang);
        // Charset.name gives the canonical name, such as UTF-8, which Charset.forName in load
        // accepts back.
        values.put("fileEncoding", fileEncoding.name());
        values.put("scrollMode", scrollMode);
        values.put("showStatusLine", showStatusLine ? 1 : 0);
        values.put("imageQuality", imageQuality);
        values.put("hyphenation", hyphenation ? 1 : 0);
        values.put("lastReadBookId", lastReadBookId);
        values.put("userId", userId);
        values.put("downloadFolder", downloadFolder);
        // The column is spelled showOpenBookMessgae here and in load; both must stay the same for
        // the flag to survive a round trip.
        values.put("showOpenBookMessgae", showOpenBookMessage ? 1 : 0);
        values.put("statusType", statusType);
        values.put("enruFile", enruFile);
        values.put("animationSpeed", animationSpeed);
        values.put("rotateMenu", rotateMenu);
        values.put("rotateBook", rotateBook);
        values.put("dictionaryEnabled", dictionaryEnabled);
        values.put("animatePageSlide", animatePageSlide);
        // Inserts once and adopts the returned row id; afterwards the same row is updated by id.
        if (isNew())
            setId((int)db.insert("settings", null, values));
        else
            db.update("settings", values, "id = " + getId(), null);
        return getId();
    }

    @Override
    public String getTableName() {
        return "settings";
    }

    @Override
    public void load(Cursor cursor) {
        setId(cursor.getInt(cursor.getColumnIndex("id")));
        lang = cursor.getString(cursor.getColumnIndex("lang"));
        // Charset.forName throws for a null or unsupported name, so this column must hold a name
        // written by save.
        fileEncoding = Charset.forName(cursor.getString(cursor.getColumnIndex("fileEncoding")));
        scrollMode = cursor.getInt(cursor.getColumnIndex("scrollMode"));
        // Only a stored 1 reads as true for the boolean columns.
        showStatusLine = cursor.getInt(cursor.getColumnIndex("showStatusLine")) == 1;
        imageQuality = cursor.getInt(cursor.getColumnIndex("imageQuality"));
        hyphenation = cursor.getInt(cursor.getColumnIndex("hyphenation")) == 1;
        lastReadBookId = cursor.getInt(cursor.getColumnIndex("lastReadBookId"));
        userId = cursor.getInt(cursor.getColumnIndex("userId"));
        downloadFolder = cursor.getString(cursor.getColumnIndex("downloadFolder"));
        showOpenBookMessage = cursor.getInt(cursor.getColumnIndex("showOpenBookMessgae")) == 1;
        statusType = cursor.getInt(cursor.getColumnIndex("statusType"));
        enruFile = cursor.getString(cursor.getColumnIndex("enruFile"));
        animationSpeed = 1;
        rotateMenu = cursor.getInt(cursor.getColumnIndex("rotateMenu"));
        rotateBook = cursor.getInt(cursor.getColumnIndex("rotateBook"));
        dictionaryEnabled = cursor.getInt(cursor.getColumnIndex("dictionaryEnabled"));
        animatePageSlide = cursor.getInt(cursor.getColumnIndex("animatePageSlide"));
    }
}
