/*
 * Persists a named text style, a font description paired with paragraph margins, as one row of the
 * bookStyles table. save flattens the font and margin values into columns and inserts or updates
 * by id, load rebuilds both parts from a cursor, and copy and equals let callers duplicate and
 * compare styles.
 */
package com.velsator.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class BookStyle extends DbRecord {
    public String name;
    private Margins paragraph;
    private TextStyle font;

    public BookStyle() {
    }

    public BookStyle(String nm, Margins par, TextStyle f) {
        name = nm;
        font = f;
        paragraph = par;
    }

    @Override
    public int save(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("fontPath", font.getFontPath());
        values.put("fontSize", font.getSize());
        values.put("fontBold", font.isBold() ? 1 : 0);
        values.put("fontItalic", font.isItalic() ? 1 : 0);
        values.put("fontUnderline", font.isUnderline() ? 1 : 0);
        values.put("fontStrike", font.isStrike());
        values.put("fontPosition", font.getPosition());
        values.put("fontColor", font.getColor());
        // Each Margins field goes to the column of its name; load reads the same columns, and the
        // two must change together.
        values.put("alignment", paragraph.getAlignment());
        values.put("paddingLeft", paragraph.getPaddingLeft());
        values.put("paddingRight", paragraph.getPaddingRight());
        values.put("indent", paragraph.getIndent());
        values.put("lineSpacing", paragraph.getLineSpacing());
        // A new record is inserted and takes the row id SQLite returns; otherwise the existing row
        // is updated by its id, and either way that id is returned.
        if (isNew())
            setId((int)db.insert("bookStyles", null, values));
        else
            db.update("bookStyles", values, "id = " + getId(), null);
        return getId();
    }

    @Override
    public String getTableName() {
        return "bookStyles";
    }

    @Override
    public void load(Cursor cursor) {
        setId(cursor.getInt(cursor.getColumnIndex("id")));
        name = cursor.getString(cursor.getColumnIndex("name"));
        // The font is rebuilt from its path and each stored attribute is then applied through its
        // setter; attributes without a column keep the TextStyle defaults.
        font = new TextStyle(cursor.getString(cursor.getColumnIndex("fontPath")));
        font.setSize(cursor.getInt(cursor.getColumnIndex("fontSize")));
        // Only a stored 1 reads as true, matching the 1 or 0 that save writes.
        font.setBold(cursor.getInt(cursor.getColumnIndex("fontBold")) == 1);
        font.setItalic(cursor.getInt(cursor.getColumnIndex("fontItalic")) == 1);
        font.setUnderline(cursor.getInt(cursor.getColumnIndex("fontUnderline")) == 1);
        font.setStrike(cursor.getInt(cursor.getColumnIndex("fontStrike")) == 1);
        font.setPosition(cursor.getInt(cursor.getColumnIndex("fontPosition")));
        font.setColor(cursor.getInt(cursor.getColumnIndex("fontColor")));
        paragraph = new Margins();
        paragraph.setAlignment(cursor.getInt(cursor.getColumnIndex("alignment")));
        paragraph.setPaddingLeft(cursor.getInt(cursor.getColumnIndex("paddingLeft")));
        paragraph.setPaddingRight(cursor.getInt(cursor.getColumnIndex("paddingRight")));
        paragraph.setIndent(cursor.getInt(cursor.getColumnIndex("indent")));
        paragraph.setLineSpacing(cursor.getInt(cursor.getColumnIndex("lineSpacing")));
    }

    public void setFont(TextStyle f) {
        font = f;
    }

    public Margins getParagraph() {
        return paragraph;
    }

    public TextStyle getFont() {
        return font;
    }

    /**
     * A new Margins is built from the paragraph and the font goes through TextStyle.copy, so edits
     * to the copy do not reach this style; the id is not set on the copy.
     */
    public BookStyle copy() {
        BookStyle style = new BookStyle();
        style.name = name;
        style.paragraph = new Margins(paragraph);
        style.font = font.copy();
        return style;
    }

    @Override
    public boolean equals(Object o) {
        // Names compare null-safely; the font comparison uses TextStyle.equals, which leaves out
        // the display name.
        BookStyle style = (BookStyle)o;
        return (name == null ? style.name == null : name.equals(style.name)) && font.equals(style.font) && paragraph.equals(style.paragraph);
    }
}
