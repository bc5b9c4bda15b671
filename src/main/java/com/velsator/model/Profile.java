/*
 * Holds one reading profile: background color, light settings, an icon name and four book styles
 * for body text, titles, annotations and poems. The four style fields are mirrored in the styles
 * list, which save walks to store each style before rewriting the profile's links in the
 * profile_style table; load reads the links back and reassigns the four fields by position. After
 * replacing any style field, updateStyles must run so the list and the fields agree again.
 */
package com.velsator.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.library.DisplayScale;
import com.velsator.library.StringFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Profile extends DbRecord {
    public String name;
    public boolean active;
    public int backgroundColor;
    public int light;
    public int lightDuration;
    public String imageName;
    public BookStyle textStyle;
    public BookStyle titleStyle;
    public BookStyle annotationStyle;
    public BookStyle poemStyle;
    public List styles = new ArrayList();
    private Map imageIds;


    public Profile()  {
        name = "";
        active = false;
        backgroundColor = -1;
        light = 80;
        lightDuration = 1000;
        imageName = "";
        // Titles are 1.35 times the body size and the margin a ninth of it: a scaled size of 27
        // gives titles of 36 after the int cast and a margin of 3.
        float fontSize = DisplayScale.scale(0.18f);
        float titleSize = DisplayScale.scale(0.18f) * 1.35f;
        float margin = fontSize / 9.0f;
        // Style names come from string resources through the context held by StringFormatter, so
        // that context has to be set before a Profile is constructed.
        textStyle = new BookStyle(StringFormatter.context.getString(R.string.styleText), new Margins(3, 5, 5, 20, (int) margin),
                new TextStyle("__serif", 0xff111111, (int)fontSize, false, false));
        titleStyle = new BookStyle(StringFormatter.context.getString(R.string.styleTitle), new Margins(0, 5, 5, 0, (int) (2 * margin)),
                new TextStyle("__serif", 0xff000000, (int)titleSize, true, false));
        annotationStyle = new BookStyle(StringFormatter.context.getString(R.string.styleAnnotation), new Margins(3, 10, 10, 20, (int) margin),
                new TextStyle("__serif", 0xff333333, (int)fontSize, false, true));
        poemStyle = new BookStyle(StringFormatter.context.getString(R.string.stylePoem), new Margins(1, 20, 20, 0, (int) margin),
                new TextStyle("__serif", 0xff111111, (int)fontSize, false, false));
        updateStyles();
        // Overrides the empty imageName assigned at the start of the constructor.
        imageName = "person";
        // Maps each icon name to its drawable id; getImage looks imageName up here.
        imageIds = new LinkedHashMap();
        imageIds.put("sun", new Integer(R.drawable.sun));
        imageIds.put("moon", new Integer(R.drawable.moon));
        imageIds.put("heart", new Integer(R.drawable.heart));
        imageIds.put("person", new Integer(R.drawable.person));
        imageIds.put("bus", new Integer(R.drawable.bus));
        imageIds.put("home", new Integer(R.drawable.home));
        imageIds.put("phone", new Integer(R.drawable.phone));
        imageIds.put("world", new Integer(R.drawable.world));
        imageIds.put("rate", new Integer(R.drawable.rate));
    }

    @Override
    public int save(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("active", active ? 1 : 0);
        values.put("backgroundColor", backgroundColor);
        values.put("light", light);
        values.put("lightDuration", lightDuration);
        values.put("imageName", imageName);
        // The profile row is written first, so a new profile has its id before the link rows refer
        // to it.
        if (isNew())
            setId((int)db.insert("profiles", null, values));
        else
            db.update("profiles", values, "id = " + getId(), null);
        // Each style is saved before the links are rebuilt, so every style has an id to store in
        // profile_style.
        for (Iterator iter = styles.iterator(); iter.hasNext(); )
            ((BookStyle)iter.next()).save(db);
        // Links are replaced wholesale: the old rows for this profile are deleted, then one row
        // per current style is inserted.
        ProfileStyles.removeStyles(this);
        ProfileStyles.insertStyles(this, styles);
        return getId();
    }

    @Override
    public String getTableName() {
        return "profiles";
    }

    @Override
    public void load(Cursor cursor) {
        setId(cursor.getInt(cursor.getColumnIndex("id")));
        name = cursor.getString(cursor.getColumnIndex("name"));
        active = cursor.getInt(cursor.getColumnIndex("active")) == 1;
        backgroundColor = cursor.getInt(cursor.getColumnIndex("backgroundColor"));
        light = cursor.getInt(cursor.getColumnIndex("light"));
        lightDuration = cursor.getInt(cursor.getColumnIndex("lightDuration"));
        imageName = cursor.getString(cursor.getColumnIndex("imageName"));
        styles.clear();
        // When links exist, the first four loaded styles become text, title, annotation and poem
        // in that order; with none, the fields keep the constructor defaults and styles stays
        // empty.
        styles = ProfileStyles.loadStyles(this);
        if (styles.size() > 0) {
            textStyle = (BookStyle)styles.get(0);
            titleStyle = (BookStyle)styles.get(1);
            annotationStyle = (BookStyle)styles.get(2);
            poemStyle = (BookStyle)styles.get(3);
        }
    }

    /**
     * Positions 0 to 3 are the order load uses to reassign the four fields, so this order must not
     * change.
     */
    public void updateStyles() {
        styles.clear();
        styles.add(textStyle);
        styles.add(titleStyle);
        styles.add(annotationStyle);
        styles.add(poemStyle);
    }

    /**
     * Only the record with id 1 is the default profile; whether it is active is the active field.
     */
    public boolean isDefault() {
        return getId() == 1;
    }

    /**
     * A deep copy with no id, so saving it inserts a new profile and new styles.
     */
    public Profile copy() {
        Profile p = new Profile();
        p.name = name;
        p.backgroundColor = backgroundColor;
        p.light = light;
        p.lightDuration = lightDuration;
        p.imageName = imageName;
        p.textStyle = textStyle.copy();
        p.titleStyle = titleStyle.copy();
        p.annotationStyle = annotationStyle.copy();
        p.poemStyle = poemStyle.copy();
        p.updateStyles();
        return p;
    }

    /**
     * Looks the icon name up in imageIds and loads that drawable; a null name returns null.
     */
    public Bitmap getImage() {
        return imageName != null ? BitmapLoader.load(
                ((Integer)imageIds.get(imageName)).intValue()
        ) : null;
    }

}
