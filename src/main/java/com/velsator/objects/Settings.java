/*
 * Application settings stored in the settings table: language, file encoding, paging, display,
 * hyphenation, download folder, rotation and dictionary options. saveOrUpdateObject writes the
 * fields to columns and create reads them back. A new persisted field therefore needs an entry in
 * both methods.
 */
package com.velsator.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsator.managers.I18N;

import java.io.IOException;
import java.nio.charset.Charset;

public class Settings extends PersistentObject {

	/**
	 * Codes for imageQuality, whose default is IMAGE_QUALITY_HIGH.
	 */
	public static final int IMAGE_QUALITY_LOW = 0;
	public static final int IMAGE_QUALITY_HIGH = 1;
	public static final int IMAGE_QUALITY_NO = 2;
	public int lastReadBookId;
	
	/**
	 * These option fields are ints written to their columns unchanged, whereas the boolean fields
	 * are turned into 1 or 0 on save and compared with 1 on load.
	 */
	public int rotateMenu = 0;
	public int rotateBook = 0;
	public int dictionaryEnabled = 0;
	public int animatePageSlide = 0;
	public int synchronizeJoyWithRotate = 1;
	public int invertAccelerometer = 0;
	
	public String fonts = "";
	public int animationSpeed = 1;
	/**
	 * The default language comes from I18N when the object is created, before any stored value is
	 * loaded.
	 */
	public String lang = I18N.getDefaultLang();

	/**
	 * Saved as Charset.name() and rebuilt with Charset.forName in create.
	 */
	public Charset fileEncoding = Charset.forName("utf-8");
	public int pagingMode = 2;
	public boolean showStatusLine = true;
	public int imageQuality = IMAGE_QUALITY_HIGH;
	public boolean hyphenation = true;
	public int userId = -1;
	public String downloadFolder = "";
	public boolean showOpenBookMessgae = true;
	public int statusType = 0;
	public String enruFile = "";

	public Settings() {
		
	}
	
	@Override
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("lang", lang);
		cv.put("fileEncoding", fileEncoding.name());
		// pagingMode is stored under the column name scrollMode.
		cv.put("scrollMode", pagingMode);
		cv.put("showStatusLine", showStatusLine ? 1 : 0);
		cv.put("imageQuality", imageQuality);
		cv.put("hyphenation", hyphenation ? 1 : 0);
		cv.put("lastReadBookId", lastReadBookId);
		cv.put("userId", userId);
		cv.put("downloadFolder", downloadFolder);
		cv.put("showOpenBookMessgae", showOpenBookMessgae?1:0);
		cv.put("statusType", statusType);
		cv.put("enruFile", enruFile);
		cv.put("animationSpeed", animationSpeed);
		cv.put("rotateMenu", rotateMenu);
		cv.put("rotateBook", rotateBook);
		cv.put("dictionaryEnabled", dictionaryEnabled);
		cv.put("animatePageSlide", animatePageSlide);

		// The first save inserts and takes the generated row id; later saves update that row.
		if (isNew()) {

			long id = db.insert(tableName(), null, cv);
			this.setId((int) id);

		} else {
			db.update(tableName(), cv, "id = " + this.getId(), null);
		}
		return this.getId();
	}

	@Override
	public void create(Cursor c) throws IOException {

		this.setId(c.getInt(c.getColumnIndex("id")));
		lang = c.getString(c.getColumnIndex("lang"));
		// An unknown stored charset name makes Charset.forName throw, so create fails here with no
		// fallback.
		fileEncoding = Charset.forName(c.getString(c
				.getColumnIndex("fileEncoding")));
		pagingMode = c.getInt(c.getColumnIndex("scrollMode"));
		showStatusLine = c.getInt(c.getColumnIndex("showStatusLine")) == 1;
		imageQuality = c.getInt(c.getColumnIndex("imageQuality"));
		hyphenation = c.getInt(c.getColumnIndex("hyphenation")) == 1;
		this.lastReadBookId = c.getInt(c.getColumnIndex("lastReadBookId"));
		userId = c.getInt(c.getColumnIndex("userId"));
		downloadFolder = c.getString(c.getColumnIndex("downloadFolder"));
		showOpenBookMessgae = c.getInt(c.getColumnIndex("showOpenBookMessgae")) == 1;
		statusType = c.getInt(c.getColumnIndex("statusType"));
		enruFile = c.getString(c.getColumnIndex("enruFile"));
		// animationSpeed is not read from the cursor; every load sets it to 1.
		animationSpeed = 1;
		rotateMenu =  c.getInt(c.getColumnIndex("rotateMenu"));
		rotateBook = c.getInt(c.getColumnIndex("rotateBook"));
		dictionaryEnabled =  c.getInt(c.getColumnIndex("dictionaryEnabled"));
		animatePageSlide = c.getInt(c.getColumnIndex("animatePageSlide"));
		
	}

	@Override
	public String tableName() {
		return "settings";
	}

}
