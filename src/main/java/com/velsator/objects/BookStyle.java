/*
 * Stores a named paragraph style, pairing a BookFont with an IStyle that holds layout values, as
 * one row of the bookStyles table. saveOrUpdateObject flattens both objects into columns, and
 * create rebuilds them from a cursor using the same column names. The two methods must stay in
 * step whenever a column is added or renamed.
 */
package com.velsator.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

public class BookStyle extends PersistentObject {
	public static final int ALIGNMENT_CENTER = 0;
	public static final int ALIGNMENT_LEFT = 1;
	public static final int ALIGNMENT_RIGHT = 2;
	public static final int ALIGNMENT_JUSTIFY = 3;
	public String name;
	private IStyle style;
	private BookFont font;
	
	public IStyle getStyle() {
		return style;
	}

	public BookFont getFont() {
		return font;
	}

	public void setFont(BookFont font) {
		this.font = font;
	}

	public BookStyle(String name, IStyle style, BookFont font) {
		this.name = name;
		this.font = font;
		this.style = style;
	}

	public BookStyle() {
	}

	/**
	 * Inserts when the object is new and records the returned row id; otherwise it updates the row
	 * with the current id. SQLiteDatabase.insert returns -1 on failure, and that value is stored
	 * as the id. Both font and style must be set before this is called.
	 */
	@Override
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("fontPath", font.getPath());
		cv.put("fontSize", font.getSize());
		// Boolean flags are written as 1 or 0 so that create can read them back with getInt(...)
		// == 1.
		cv.put("fontBold", (font.isBold()) ? 1 : 0);
		cv.put("fontItalic", (font.isItalic()) ? 1 : 0);
		cv.put("fontUnderline", (font.isUnderline()) ? 1 : 0);
		cv.put("fontStrike", font.isStrike());
		cv.put("fontPosition", font.getPosition());
		cv.put("fontColor", font.getColor());
		cv.put("alignment", style.getAlignment());
		cv.put("paddingLeft", style.getPaddingLeft());
		cv.put("paddingRight", style.getPaddingRight());
		cv.put("indent", style.getIndent());
		cv.put("lineSpacing", style.getLineSpacing());
		if (isNew()) {
			long id = db.insert(tableName(), null, cv);
			setId((int) id);
		} else {
			db.update(tableName(), cv, "id = " + getId(), null);
		}
		return getId();
	}

	@Override
	public void create(Cursor cursor) throws IOException {
		setId(cursor.getInt(cursor.getColumnIndex("id")));
		name = cursor.getString(cursor.getColumnIndex("name"));
		// Only the path goes through the constructor, so the font is treated as built-in and has
		// no name.
		font = new BookFont(cursor.getString(cursor.getColumnIndex("fontPath")));
		font.setSize(cursor.getInt(cursor.getColumnIndex("fontSize")));
		font.setBold(cursor.getInt(cursor.getColumnIndex("fontBold")) == 1);
		font.setItalic(cursor.getInt(cursor.getColumnIndex("fontItalic")) == 1);
		font.setUnderline(cursor.getInt(cursor.getColumnIndex("fontUnderline")) == 1);
		font.setStrike(cursor.getInt(cursor.getColumnIndex("fontStrike")) == 1);
		font.setPosition(cursor.getInt(cursor.getColumnIndex("fontPosition")));
		font.setColor(cursor.getInt(cursor.getColumnIndex("fontColor")));
		style = new IStyle();
		style.setAlignment(cursor.getInt(cursor.getColumnIndex("alignment")));
		style.setPaddingLeft(cursor.getInt(cursor.getColumnIndex("paddingLeft")));
		style.setPaddingRight(cursor.getInt(cursor.getColumnIndex("paddingRight")));
		style.setIndent(cursor.getInt(cursor.getColumnIndex("indent")));
		style.setLineSpacing(cursor.getInt(cursor.getColumnIndex("lineSpacing")));
	}
	
	/**
	 * The name comparison handles null; the font and style comparisons rely on their own equals
	 * methods.
	 */
	@Override
	public boolean equals(Object obj) {
		BookStyle bs = (BookStyle)obj;
		return (name == null ? bs.name == null : name.equals(bs.name)) && font.equals(bs.font) && style.equals(bs.style);
	}
	
	/**
	 * Deep-copies the font and style so that edits to the copy do not affect this object. The
	 * database id is not copied.
	 */
	public BookStyle getCopy() {
		BookStyle copy = new BookStyle();
		copy.name = name;
		copy.style = style.getCopy();
		copy.font = font.getCopy();
		return copy;
	}

	@Override
	public String tableName() {
		return "bookStyles";
	}

}
