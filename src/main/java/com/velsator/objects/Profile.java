/*
 * A reading profile that bundles four text styles (text, title, annotation, poem) with background
 * color, light settings and an icon name, and stores them in SQLite. The constructor builds
 * defaults scaled to screen density. create then replaces the scalar fields and the styles from a
 * database row and its profile_style links. styles is the list that gets saved and linked, so
 * updateStyles must run after the four style fields are reassigned.
 */
package com.velsator.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.velsator.R;
import com.velsator.managers.DensityManager;
import com.velsator.managers.I18N;
import com.velsator.utils.UI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("nls")
public class Profile extends PersistentObject {

	/**
	 * The four named styles mirror entries of styles; getStyleById maps the STYLE_ constants onto
	 * them.
	 */
	public BookStyle text;
	public BookStyle title;
	public BookStyle annotation;
	public BookStyle poem;
	public BookStyle messageBox;

	public List<BookStyle> styles = new ArrayList<>();

	public static final int STYLE_TEXT = 1;
	public static final int STYLE_TITLE = 2;
	public static final int STYLE_ANNO = 3;
	public static final int STYLE_POEM = 4;

	/**
	 * Maps imageName values to drawable resources; filled in the constructor and read by getIcon.
	 */
	public Map<String, Integer> names;
	public String name = "";
	public boolean active = false;
	public int backgroundColor = Color.WHITE;
	public int light = 80;
	public int lightDuration = 1000;
	public String imageName = "";

	public Profile() {

		// Sizes start from 0.18 inch in pixels. If that were 36 px, titles would get 48 px (36 ×
		// 1.35 = 48.6, truncated), and spacing would be 4 px, doubled to 8 for titles.
		float footSize = DensityManager.getPixelsForInch(0.18f);
		float textSize = DensityManager.getPixelsForInch(0.18f);
		float titleSize = textSize * 1.35f;
		float spacing = footSize / 9;

		text = new BookStyle(I18N.get(R.string.styleText), new IStyle(
				IStyle.ALIGNMENT_JUSTIFY, 5, 5, 20, (int) (spacing)),
				new BookFont("__serif", 0xFF111111,
						(int) textSize, false, false, false, false,
						0));

		title = new BookStyle(I18N.get(R.string.styleTitle), new IStyle(
				IStyle.ALIGNMENT_CENTER, 5, 5, 0, (int) (spacing * 2)),

		new BookFont("__serif", 0xFF000000, (int) titleSize,
				true, false, false, false, 0));

		annotation = new BookStyle(I18N.get(R.string.styleAnnotation),
				new IStyle(IStyle.ALIGNMENT_JUSTIFY, 10, 10, 20,
						(int) (spacing)),

		new BookFont("__serif", 0xFF333333, (int) textSize,
				false, true, false, false, 0));

		poem = new BookStyle(I18N.get(R.string.stylePoem), new IStyle(
				IStyle.ALIGNMENT_LEFT, 20, 20, 0, (int) (spacing)),
				new BookFont("__serif", 0xFF111111,
						(int) textSize, false, false, false, false,
						0));

		// Fills styles from the four defaults, so a new profile saves and links them.
		updateStyles();
		imageName = "person";

		names = new LinkedHashMap<String, Integer>();
		names.put("sun", R.drawable.sun);
		names.put("moon", R.drawable.moon);
		names.put("heart", R.drawable.heart);
		names.put("person", R.drawable.person);
		names.put("bus", R.drawable.bus);
		names.put("home", R.drawable.home);
		names.put("phone", R.drawable.phone);
		names.put("world", R.drawable.world);
		names.put("rate", R.drawable.rate);
	}

	/**
	 * Rebuilds styles in the fixed order text, title, annotation, poem, the same positions create
	 * reads back by index.
	 */
	public void updateStyles() {

		styles.clear();
		styles.add(text);
		styles.add(title);
		styles.add(annotation);
		styles.add(poem);

	}

	@Override
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {

		ContentValues cv = new ContentValues();

		cv.put("name", name);
		cv.put("active", active ? 1 : 0);
		cv.put("backgroundColor", backgroundColor);
		cv.put("light", light);
		cv.put("lightDuration", lightDuration);
		cv.put("imageName", imageName);

		// Inserting first gives a new profile its id, which the link rows below need.
		if (isNew()) {
			long id = db.insert(tableName(), null, cv);
			this.setId((int) id);
		} else
			db.update(tableName(), cv, "id = " + this.getId(), null);

		// Each style is saved before the links are rebuilt, so its id is set. The links are then
		// deleted and reinserted through DataStore's own database, not through db.
		for (BookStyle style : styles)
			style.saveOrUpdateObject(db);
		
		ProfileStyleRT.clearRelationForProfile(this);
		ProfileStyleRT.createRelationForProfile(this, styles);
		
		return this.getId();
	}

	@Override
	public void create(Cursor c) throws Exception {
		this.setId(c.getInt(c.getColumnIndex("id")));
		name = c.getString(c.getColumnIndex("name"));
		active = c.getInt(c.getColumnIndex("active")) == 1;
		backgroundColor = c.getInt(c.getColumnIndex("backgroundColor"));
		light = c.getInt(c.getColumnIndex("light"));
		lightDuration = c.getInt(c.getColumnIndex("lightDuration"));
		imageName = c.getString(c.getColumnIndex("imageName"));

		styles.clear();
		// Linked styles are loaded by the profile id set above, in whatever order the query
		// returns them.
		styles = ProfileStyleRT.getStylesForProfile(this);

		// When any linked styles exist, the first four are taken as text, title, annotation and
		// poem; otherwise the constructor defaults stay.
		if(styles.size()>0)
		{
			text = styles.get(0);
			title = styles.get(1);
			annotation = styles.get(2);
			poem = styles.get(3);
		}
		
	}

	/**
	 * The copy has no id, so saving it inserts a new row. active stays false, styles are copied
	 * through getCopy, and names is rebuilt by the constructor.
	 */
	public Profile getCopy() {

		Profile p = new Profile();

		p.name = this.name;
		p.backgroundColor = this.backgroundColor;
		p.light = this.light;
		p.lightDuration = this.lightDuration;
		p.imageName = this.imageName;

		p.text = this.text.getCopy();
		p.title = this.title.getCopy();
		p.annotation = this.annotation.getCopy();
		p.poem = this.poem.getCopy();

		p.updateStyles();

		return p;
	}

	/**
	 * The profile stored with row id 1 counts as the default.
	 */
	public boolean isDefaltProfile() {

		return this.getId() == 1;
	}

	/**
	 * Resolves imageName through names to a drawable for UI.getImage; a null imageName yields
	 * null.
	 */
	public Bitmap getIcon() {

		return this.imageName != null ? UI.getImage(names.get(imageName)) : null;
	}

	@Override
	public String tableName() {
		return "profiles";
	}
	
	/**
	 * Unknown ids fall back to the text style, so both 0 and 5 return text.
	 */
	public BookStyle getStyleById(int id){
		
		return (id == STYLE_TEXT) ? this.text : (id == STYLE_TITLE) ? title : (id == STYLE_ANNO) ? annotation : (id == STYLE_POEM) ? poem : text;
	}

}
