/*
 * Describes a font (a file path or a built-in family key, plus size, color, bold, italic,
 * underline, strike and vertical position) and uses it to measure and draw text. A TextPaint and
 * the baseline offset are built on the first measure, draw or line-height call; each setter that
 * affects rendering clears the paint so it is rebuilt with the new values. applyChanges derives an
 * inline variant from formatting flags, and copy or the copy constructor duplicate a style without
 * its cached paint.
 */
package com.velsator.model;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.velsator.config.GraphicsUtils;
import com.velsator.layout.FontFlags;

import java.io.File;

public final class TextStyle {
    private String name;
    private String fontPath;
    private int size;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private int color;
    private boolean strike;
    private int position;
    private boolean useName;
    private int height;
    private TextPaint paint;

    /**
     * The defaults set first are all overwritten from style; the name comes through
     * getDisplayName, so a source that does not use its name passes on the base name of its font
     * path.
     */
    public TextStyle(TextStyle style) {
        useName = true;
        color = 0xff000000;
        size = 30;
        position = 0;
        useName = style.useName;
        name = style.getDisplayName();
        fontPath = style.fontPath;
        color = style.color;
        size = style.size;
        bold = style.bold;
        italic = style.italic;
        underline = style.underline;
        strike = style.strike;
        position = style.position;
    }

    public TextStyle(String fontFile, String fontName) {
        useName = true;
        color = 0xff000000;
        size = 30;
        position = 0;
        fontPath = fontFile;
        useName = true;
        name = fontName;
    }

    public TextStyle(String fontFile) {
        useName = true;
        color = 0xff000000;
        size = 30;
        position = 0;
        fontPath = fontFile;
    }

    public TextStyle(String fontFile, int fColor, int fSize, boolean fBold, boolean fItalic) {
        useName = true;
        color = 0xff000000;
        size = 30;
        position = 0;
        fontPath = fontFile;
        color = fColor;
        size = fSize;
        bold = fBold;
        italic = fItalic;
        underline = false;
        strike = false;
        position = 0;
    }

    /**
     * Copies everything but the font path and name from s2 into s1; the setters clear s1's paint,
     * which also covers the underline and strike fields written directly.
     */
    public static void copyFrom(TextStyle s1, TextStyle s2) {
        s1.useName = s2.useName;
        s1.setColor(s2.color);
        s1.setSize(s2.size);
        s1.setBold(s2.bold);
        s1.setItalic(s2.italic);
        s1.underline = s2.underline;
        s1.strike = s2.strike;
        s1.setPosition(s2.position);
    }

    private void ensurePaint() {
        if (paint == null) {
            paint = new TextPaint();
            // Bold and italic choose one of four Typeface styles, applied over the family that
            // resolveTypeface returns.
            if (bold && italic)
                paint.setTypeface(Typeface.create(resolveTypeface(), Typeface.BOLD_ITALIC));
            else if (bold)
                paint.setTypeface(Typeface.create(resolveTypeface(), Typeface.BOLD));
            else if (italic)
                paint.setTypeface(Typeface.create(resolveTypeface(), Typeface.ITALIC));
            else
                paint.setTypeface(Typeface.create(resolveTypeface(), Typeface.NORMAL));
            paint.setAntiAlias(true);
            paint.setTextSize(size);
            paint.setColor(color);
            paint.setUnderlineText(underline);
            paint.setStrikeThruText(strike);
            // height is the baseline offset from the line top: text size minus the descent, plus
            // 1. Subscript (-1) moves it down a quarter of a line and superscript (1) up a third.
            height = 1 + (int) (paint.getTextSize() - paint.getFontMetrics().descent);
            // For size 30 and a descent of 7, height is 24 and the line height 31, so subscript
            // gives 31 and superscript 14. getLineHeight calls ensurePaint again, which returns at
            // once because paint is already set.
            if (position == -1)
                height += getLineHeight() / 4;
            else if (position == 1)
                height -= getLineHeight() / 3;
        }
    }

    /**
     * The three double-underscore keys select built-in families, a value containing the path
     * separator is loaded as a font file, and any other value falls back to the default typeface.
     */
    private Typeface resolveTypeface() {
        return "__serif".equals(fontPath) ?
                Typeface.SERIF : ("__sans_serif".equals(fontPath) ?
                Typeface.SANS_SERIF : ("__monospace".equals(fontPath) ?
                Typeface.MONOSPACE : (fontPath.contains(File.separator) ?
                Typeface.createFromFile(fontPath) : Typeface.DEFAULT)));
    }

    public float measureWidth(String text) {
        ensurePaint();
        return paint.measureText(text);
    }

    /**
     * Works on a copy, and flags only turn attributes on, so a false flag keeps the base value.
     * Subscript is applied after superscript, so with both set the position ends at -1; a link
     * sets a fixed color and forces underline.
     */
    public TextStyle applyChanges(FontFlags changes) {
        TextStyle style = copy();
        if (changes.bold)
            style.setBold(changes.bold);
        if (changes.italic)
            style.setItalic(changes.italic);
        if (changes.underline)
            style.underline = changes.underline;
        if (changes.strike)
            style.strike = changes.strike;
        if (changes.superscript)
            style.setPosition(1);
        if (changes.subscript)
            style.setPosition(-1);
        if (changes.link) {
            style.setColor(0xff0000ff);
            style.underline = true;
        }
        return style;
    }

    public String getDisplayName() {
        return useName ? name : GraphicsUtils.baseName(fontPath);
    }

    public void setColor(int col) {
        color = col;
        paint = null;
    }

    /**
     * y is the top of the line; the text is drawn at y plus the baseline offset computed in
     * ensurePaint.
     */
    public void drawText(Canvas canvas, String text, float x, int y) {
        ensurePaint();
        canvas.drawText(text, x, height + y, paint);
    }

    public void setBold(boolean b) {
        bold = b;
        paint = null;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setSize(int s) {
        size = s;
        paint = null;
    }

    public void setItalic(boolean b) {
        italic = b;
        paint = null;
    }

    public int getColor() {
        return color;
    }

    public void setPosition(int pos) {
        position = pos;
        paint = null;
    }

    public void setUnderline(boolean b) {
        underline = b;
        paint = null;
    }

    public int getSize() {
        return size;
    }

    public void setStrike(boolean b) {
        strike = b;
        paint = null;
    }

    public TextStyle copy() {
        return new TextStyle(this);
    }

    public boolean isBold() {
        return bold;
    }

    @Override
    public boolean equals(Object o) {
        // Compares font path, size, color, the four flags and position; name and useName are left
        // out.
        TextStyle style = (TextStyle) o;
        return style.fontPath.equals(fontPath) && style.size == size && style.color == color && style.bold == bold && style.italic == italic && style.underline == underline && style.strike == strike && style.position == position;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public boolean isStrike() {
        return strike;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Text size plus one, e.g. 31 for size 30.
     */
    public int getLineHeight() {
        ensurePaint();
        return 1 + (int) paint.getTextSize();
    }
}
