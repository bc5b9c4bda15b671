/*
 * Describes one text style and lazily turns it into an Android TextPaint for measuring and drawing
 * text. The path field selects a typeface: a sentinel name picks a system family, a path
 * containing a file separator loads a font file, and anything else falls back to the default
 * typeface. Setters that affect drawing drop the cached paint, and the next getHeight, getWidth or
 * render call rebuilds it through createFont, which also computes the baseline shift.
 * getCopyForProperties derives per-word variants from a base font without changing the base.
 */
package com.velsator.objects;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.velsator.components.WordProperties;
import com.velsator.utils.Utils;

import java.io.File;

public class BookFont {
	public final static int POSITION_NORMAL = 0;
	public final static int POSITION_SUB = -1;
	public final static int POSITION_SUP = 1;
	/**
	 * Vertical offset added to y in render; it moves the baseline so y is the top of the text
	 * line. Only valid after createFont has run.
	 */
	private int shift;
	public final static String DEFAULT = "__default";
	public final static String FACE_SANS_SERIF = "__sans_serif";
	public final static String FACE_SERIF = "__serif";
	public final static String FACE_MONOSPACE = "__monospace";
	/**
	 * When true, getName returns the stored name; otherwise the name comes from the file path.
	 */
	private boolean buildin = true;
	private String path;
	private int color = 0xff000000;
	private int size = 30;
	private boolean bold;
	private boolean italic;
	private int position = POSITION_NORMAL;
	/**
	 * Lazily built paint; any setter that changes how glyphs are drawn (color, size, bold, italic,
	 * position, underline, strike) clears it so createFont rebuilds it.
	 */
	private TextPaint font;
	private boolean underline;
	private boolean strike;
	private String name;

	public String getName() {
		return isBuildin() ? name : Utils.getFileName(path);
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Copies every style field except the cached paint and shift, so the copy builds its own
	 * TextPaint. For a file font, name receives the file-derived name rather than the raw field.
	 */
	public BookFont(BookFont font) {
		buildin = font.isBuildin();
		name = font.getName();
		this.path = font.getPath();
		this.color = font.getColor();
		this.size = font.getSize();
		this.bold = font.isBold();
		this.italic = font.isItalic();
		this.underline = font.isUnderline();
		this.strike = font.isStrike();
		this.position = font.getPosition();
	}

	public BookFont(String path) {
		this.path = path;
	}

	public BookFont(String path, int color, int size, boolean bold, boolean italic, boolean underline, boolean strike,
			int position) {
		this.path = path;
		this.color = color;
		this.size = size;
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
		this.strike = strike;
		this.position = position;
	}

	public BookFont(String path, String name, boolean buildin) {
		this.path = path;
		this.buildin = buildin;
		this.name = name;
	}

	
	/**
	 * Compares path and every drawing attribute but ignores name and buildin, so two fonts that
	 * differ only in those fields are equal.
	 */
	@Override
	public boolean equals(Object o) {
		BookFont font = (BookFont)o;
		return font.getPath().equals(path) && font.getSize()==size && font.getColor()==color && 
				font.isBold()==bold && font.isItalic()==italic && font.isUnderline()==underline &&
				font.isStrike()==strike && font.getPosition()==position;
	}

	
	public boolean isBuildin() {
		return buildin;
	}

	public void setBuildin(boolean buildin) {
		this.buildin = buildin;
	}

	public String getPath() {
		return path;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		font = null;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
		font = null;
	}

	private void updateShift() {
		// Baseline offset is the text size minus the descent, plus one. With size 30 and a descent
		// of 8 this gives 23. getHeight below calls createFont, but font is already assigned, so
		// no rebuild happens.
		shift = (int) (font.getTextSize() - font.getFontMetrics().descent) + 1;
		// A subscript moves down by a quarter of the height and a superscript moves up by a third.
		// With height 31 that is +7 or -10.
		if (getPosition() == POSITION_SUB)
			shift += getHeight()/4;
		else if (getPosition() == POSITION_SUP)
			shift -= getHeight()/3;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
		font = null;
	}

	public boolean isItalic() {
		return italic;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
		font = null;
	}

	public boolean isUnderline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
		font = null;
	}

	public boolean isStrike() {
		return strike;
	}

	public void setStrike(boolean strike) {
		this.strike = strike;
		font = null;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
		font = null;
	}

	/**
	 * The line height is the text size plus one pixel, for example 31 for size 30.
	 */
	public int getHeight() {
		createFont();
		return (int) font.getTextSize() + 1;
	}

	public float getWidth(String text) {
		createFont();
		return font.measureText(text);
	}

	public void render(Canvas c, String s, float x, int y) {
		createFont();
		c.drawText(s, x, shift + y, font);
	}

	/**
	 * Runs only when the cache is empty. updateShift must come last because it reads the finished
	 * paint's size and metrics.
	 */
	private void createFont() {
		if (font == null) {
			font = new TextPaint();
			if (bold && italic)
				font.setTypeface(Typeface.create(getTypeFace(), Typeface.BOLD_ITALIC));
			else if (bold)
				font.setTypeface(Typeface.create(getTypeFace(), Typeface.BOLD));
			else if (italic)
				font.setTypeface(Typeface.create(getTypeFace(), Typeface.ITALIC));
			else
				font.setTypeface(Typeface.create(getTypeFace(), Typeface.NORMAL));
			font.setAntiAlias(true);
			font.setTextSize(size);
			font.setColor(color);
			font.setUnderlineText(underline);
			font.setStrikeThruText(strike);
			updateShift();
		}
	}

	/**
	 * path is compared with the three face sentinels first. DEFAULT and any other string without a
	 * separator get Typeface.DEFAULT.
	 */
	private Typeface getTypeFace() {
		return FACE_SERIF.equals(path) ? Typeface.SERIF :
			   FACE_SANS_SERIF.equals(path) ? Typeface.SANS_SERIF :
			   FACE_MONOSPACE.equals(path) ? Typeface.MONOSPACE :
			   path.contains(File.separator) ? Typeface.createFromFile(path) : Typeface.DEFAULT;
	}

	public BookFont getCopy() {
		return new BookFont(this);
	}

	/**
	 * Copies attributes from the second argument into the first, leaving path and name unchanged.
	 * Each setter also clears the receiver's cached paint.
	 */
	public static void copyProperties(BookFont original, BookFont target) {
		original.setBuildin(target.isBuildin());
		original.setColor(target.getColor());
		original.setSize(target.getSize());
		original.setBold(target.isBold());
		original.setItalic(target.isItalic());
		original.setUnderline(target.isUnderline());
		original.setStrike(target.isStrike());
		original.setPosition(target.getPosition());
	}

	/**
	 * Flags can only be switched on here; a false property leaves the base value. Superscript is
	 * applied after subscript, so it wins if both are set. Links are forced to opaque blue and
	 * underlined.
	 */
	public BookFont getCopyForProperties(WordProperties wp) {
		BookFont font = getCopy();
		if (wp.bold)
			font.setBold(wp.bold);
		if (wp.italic)
			font.setItalic(wp.italic);
		if (wp.underline)
			font.setUnderline(wp.underline);
		if (wp.strike)
			font.setStrike(wp.strike);
		if (wp.sub)
			font.setPosition(BookFont.POSITION_SUB);
		if (wp.sup)
			font.setPosition(BookFont.POSITION_SUP);
		if (wp.link) {
			font.setColor(0xff0000ff);
			font.setUnderline(true);
		}
		return font;
	}

}
