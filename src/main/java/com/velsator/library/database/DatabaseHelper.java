/*
 * Opens the SQLite database through SQLiteOpenHelper. onCreate builds the full current schema,
 * including the columns and table that the migrations add. onUpgrade steps through each version
 * after the old one up to the new one and runs the migration registered for that version. A
 * version without an entry changes nothing.
 */
package com.velsator.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class DatabaseHelper extends SQLiteOpenHelper {
	private Map migrations;
	
	public DatabaseHelper(final Context context, final String databasePath, final int version) {
		super(context, databasePath, null, version);
		// Keys are the version each migration upgrades to.
		this.migrations = new HashMap();
		this.migrations.put(8, new AddPositionColumnsMigration(this));
		this.migrations.put(9, new CreateQuotesMigration(this));
		this.migrations.put(10, new AddGlobalIdMigration(this));
	}
	
	@Override
	public final void onCreate(final SQLiteDatabase db) {
		// A new books table already has startPosition, endPosition and globalId, so migrations 8
		// to 10 are never needed after onCreate; the two paths must give the same schema.
		db.execSQL("create table books (id integer primary key autoincrement,title text,sourcePath text,coverId integer,dateAdded numeric,type integer,lang text,encoding text,extendedId integer,url text,status integer,size integer,downloads integer,rate real,bookId integer,comments integer,lastReadDate numeric,downloadDate numeric,startPosition integer,endPosition integer,globalId text)");
		db.execSQL("create table authors (id integer primary key autoincrement,firstName text,lastName text,middleName text)");
		db.execSQL("create table book_author (bookId integer,authorId integer)");
		db.execSQL("create table profiles (id integer primary key autoincrement,name text,active integer,backgroundColor integer,light integer,lightDuration integer,imageName text)");
		db.execSQL("create table bookStyles (id integer primary key autoincrement,name text,fontPath text,fontSize integer,fontBold integer,fontItalic integer,fontUnderline integer,fontStrike integer,fontPosition integer,fontColor integer,alignment integer,paddingLeft integer,paddingRight integer,indent integer,lineSpacing integer)");
		db.execSQL("create table profile_style (profileId integer,styleId integer)");
		db.execSQL("create table groups (id integer primary key autoincrement,name text)");
		db.execSQL("create table settings (id integer primary key autoincrement,lang text,fileEncoding text,scrollMode integer,showStatusLine integer,imageQuality integer,hyphenation integer,lastReadBookId integer,userId integer,downloadFolder text,showOpenBookMessgae integer,statusType integer,enruFile text,animationSpeed integer,rotateMenu integer,rotateBook integer,dictionaryEnabled integer,animatePageSlide integer)");
		db.execSQL("create table book_genre (bookId integer,genreCode text)");
		db.execSQL("create table bookmarks (id integer primary key autoincrement,name text,positionData text,percentagePosition real,text text,bookId integer,type integer)");
		db.execSQL("create table extendedBooks (id integer primary key autoincrement,originalTitle text,annotation text,keywords text,date text,srcLang text,url text,creator text,version text,history text,programUsed text,specialData text)");
		db.execSQL("create table storeImages (id integer primary key autoincrement,data blob)");
		db.execSQL("create table quotes (id integer primary key autoincrement,bookId integer,quote text,position integer)");
	}
	
	// Applies every registered migration between the old and the new version; failures are only logged.
	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
 // From 7 to 10 the migrations for 8, 9 and 10 run; from 9 to 10 only the migration for 10 runs.
 int v = oldVersion + 1;
while(true) {
		if(v > newVersion) {
			return;
		}
 final DatabaseMigration migration = (DatabaseMigration)this.migrations.get(v);
		if(migration != null) {
			// A failing migration is logged and the loop moves on. Because no exception leaves
			// onUpgrade, the helper still records the new version, so the failed step is not
			// retried on the next open.
			try {
				migration.migrate(db);
			} catch(Exception e) {
 // The message names the whole upgrade range, not the step that failed.
 final String message = "Can't update from version " + oldVersion + " to " + newVersion;
				Log.e("Database updater", message, e);
			}
		}
		++v;
	}
}
}
