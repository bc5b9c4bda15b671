/*
 * Creates and migrates the app's SQLite database through Android's SQLiteOpenHelper. A fresh
 * database gets the full current schema in onCreate, including every column and table the
 * migration steps add, so no step runs for it. An existing older database is brought forward by
 * onUpgrade, which applies the steps registered in the constructor in ascending version order. A
 * schema change therefore needs both a new step keyed by its version and the same change in
 * onCreate.
 */
package com.velsator.managers.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FoliantSQLOpenHelper extends SQLiteOpenHelper {
    /**
     * Key is the version a step upgrades to; the step moves a database from the version just below
     * it. Versions with no entry are skipped during an upgrade.
     */
    private Map<Integer, VersionUpdater> versionUpdates = new HashMap<Integer, VersionUpdater>();

    public  FoliantSQLOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        
        // Обновления базы данных при обновлении версий программы 
        // Позволяет производить обновления таблиц, без потери данных
        
        // 8 - поля startPosition и endPosition
        versionUpdates.put(8, new VersionUpdater() {
			
			@Override
			public void update(SQLiteDatabase db) throws Exception {
				// SQLite's ALTER TABLE adds one column per statement, so each column gets its own
				// statement; existing rows get NULL in the new columns.
				String sql = "alter table books add column startPosition integer";
				db.execSQL(sql);
				sql = "alter table books add column endPosition integer";
				db.execSQL(sql);
			}
		});
        
        // Version 9 adds the quotes table; its definition matches the one at the end of onCreate
        // and both must stay identical.
        versionUpdates.put(9, new VersionUpdater() {
			
			@Override
			public void update(SQLiteDatabase db) throws Exception {
				String sql = "create table quotes (id integer primary key autoincrement,"
						+ "bookId integer,"
						+ "quote text,"
						+ "position integer)";
				db.execSQL(sql);
			}
		});
        
        // 10 - поле globalId
        versionUpdates.put(10, new VersionUpdater() {
			
			@Override
			public void update(SQLiteDatabase db) throws Exception {
				// Existing rows get NULL in globalId until something writes it.
				String sql = "alter table books add column globalId text";
				db.execSQL(sql);
			}
		});
    }

    /**
     * Runs only when no database exists yet, and the helper then records the current version, so
     * this schema must already include what every migration step adds.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // books already carries startPosition, endPosition and globalId, the columns steps 8 and
        // 10 add to older databases.
        String sql = "create table books ("
                + "id integer primary key autoincrement," 
                + "title text,"
                + "sourcePath text,"
                + "coverId integer,"
                + "dateAdded numeric,"
                + "type integer,"
                + "lang text,"
                + "encoding text,"
                + "extendedId integer,"
                + "url text,"
                + "status integer,"
                + "size integer,"
                + "downloads integer,"
                + "rate real,"
                + "bookId integer,"
                + "comments integer,"
                + "lastReadDate numeric,"
                + "downloadDate numeric,"
                + "startPosition integer,"
                + "endPosition integer,"
                + "globalId text)";
        db.execSQL(sql);

        sql = "create table authors ("
                + "id integer primary key autoincrement,"
                + "firstName text,"
                + "lastName text,"
                + "middleName text)";
        db.execSQL(sql);

        // book_author, profile_style and book_genre are link tables with no key or uniqueness
        // constraint, so nothing here stops the same pair being stored twice.
        sql = "create table book_author ("
                + "bookId integer,"
                + "authorId integer)";
        db.execSQL(sql);

        sql = "create table profiles ("
                + "id integer primary key autoincrement,"
                + "name text,"
                + "active integer,"
                + "backgroundColor integer,"
                + "light integer,"
                + "lightDuration integer,"
                + "imageName text)";
        db.execSQL(sql);

        sql = "create table bookStyles ("
                + "id integer primary key autoincrement,"
                + "name text,"
                + "fontPath text,"
                + "fontSize integer,"
                + "fontBold integer,"
                + "fontItalic integer,"
                + "fontUnderline integer,"
                + "fontStrike integer,"
                + "fontPosition integer,"
                + "fontColor integer,"
                + "alignment integer,"
                + "paddingLeft integer,"
                + "paddingRight integer,"
                + "indent integer,"
                + "lineSpacing integer)";
        db.execSQL(sql);

        sql = "create table profile_style ("
                + "profileId integer,"
                + "styleId integer)";
        db.execSQL(sql);

        sql = "create table groups ("
                + "id integer primary key autoincrement,"
                + "name text)";
        db.execSQL(sql);

        sql = "create table settings ("
                + "id integer primary key autoincrement,"
                + "lang text,"
                + "fileEncoding text,"
                + "scrollMode integer,"
                + "showStatusLine integer,"
                + "imageQuality integer,"
                + "hyphenation integer,"
                + "lastReadBookId integer,"
                + "userId integer,"
                + "downloadFolder text,"
                + "showOpenBookMessgae integer,"
                + "statusType integer,"
                + "enruFile text,"
                + "animationSpeed integer,"
                + "rotateMenu integer,"
                + "rotateBook integer,"
                + "dictionaryEnabled integer,"
                + "animatePageSlide integer)";
        db.execSQL(sql);
        
        sql = "create table book_genre ("
                + "bookId integer,"
                + "genreCode text)";
        db.execSQL(sql);

        sql = "create table bookmarks ("
                + "id integer primary key autoincrement,"
                + "name text,"
                + "positionData text,"
                + "percentagePosition real,"
                + "text text,"
                + "bookId integer,"
                + "type integer)";
        db.execSQL(sql);

        sql = "create table extendedBooks ("
                + "id integer primary key autoincrement,"
                + "originalTitle text,"
                + "annotation text,"
                + "keywords text,"
                + "date text,"
                + "srcLang text,"
                + "url text,"
                + "creator text,"
                + "version text,"
                + "history text,"
                + "programUsed text,"
                + "specialData text)";
        db.execSQL(sql);
        
        // Image bytes are stored directly in a blob column.
        sql = "create table storeImages ("
                + "id integer primary key autoincrement,"
                + "data blob)";
        db.execSQL(sql);
        
        // Same quotes table that step 9 creates for upgraded databases.
        sql = "create table quotes ("
                + "id integer primary key autoincrement,"
                + "bookId integer,"
                + "quote text,"
                + "position integer)";
        db.execSQL(sql);
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps run one per version in ascending order: from 7 to 10 runs 8, 9 and 10, from 8 to
		// 10 only 9 and 10.
		for (int i  = oldVersion + 1; i <= newVersion; i++) {
			VersionUpdater versionUpdater = versionUpdates.get(i);
			if (versionUpdater != null) 
				try {
					versionUpdater.update(db);
				} catch (Exception e) {
					// A failing step is only logged and the loop moves on, so the helper still
					// records newVersion and that step is not run again on a later open. The
					// message gives the whole range, not the failing step.
					Log.e("Database updater", "Can't update from version " + oldVersion + " to " + newVersion, e);
				}
		}
	}

}
