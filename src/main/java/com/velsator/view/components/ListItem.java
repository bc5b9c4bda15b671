/*
 * Draws one selectable list row on an Android Canvas: a main text and an optional smaller italic
 * comment inside a box with bitmap corners. The constructor loads both corner sets (unselected and
 * selected), sizes the row from the finger-tip size and decides once whether the comment line
 * fits. render() picks bitmaps and colors by the selected flag, refills the cached truncated
 * strings through updateCuttedText(), then draws corners, fill, border lines and text. setWidth,
 * setText1 and setText2 clear the cached strings so the next render cuts them again; nothing is
 * drawn while width or height is not positive.
 */
package com.velsator.view.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import com.velsator.managers.DensityManager;
import com.velsator.menu.Event;
import com.velsator.utils.Font;
import com.velsator.utils.UI;
import com.velsator.utils.Utils;

public class ListItem {
	private String cuttedText;
	private String cuttedComment;
	private Bitmap tl_u;
	private Bitmap tr_u;
	private Bitmap br_u;
	private Bitmap bl_u;
	/**
	 * ARGB colors; render uses the *Selected fill and border while selected is true and the other
	 * pair otherwise.
	 */
	private int bgColorSelected = 0xFF545656;
	private int bgColor = 0xFF1E1E1D;
	private int borderColorSelected = 0xFFC9C9C9;
	private int borderColor = 0xFF4E4E4E;
	private Bitmap tl_s;
	private Bitmap tr_s;
	private Bitmap br_s;
	private Bitmap bl_s;
	private int height;
	private int width;
	private int x;
	private int y;
	private String text1;
	private String text2;
	private boolean selected;
	private TextPaint textFont;
	private TextPaint commentFont;
	private int textFontHeight = 0;
	private int commentFontHeight = 0;
	/**
	 * lineSpacing and showSecondLine are set once in the constructor from the starting height;
	 * setHeight leaves both unchanged.
	 */
	private int lineSpacing;
	private boolean showSecondLine = true;
	private Event onClick;

	public ListItem(String text1, String text2, Event onClick) {
		this.onClick = onClick;
		this.text1 = text1;
		this.text2 = text2;
		tl_u = UI.getImage("tl_u");
		tr_u = UI.getImage("tr_u");
		br_u = UI.getImage("br_u");
		bl_u = UI.getImage("bl_u");
		tl_s = UI.getImage("tl_s");
		tr_s = UI.getImage("tr_s");
		br_s = UI.getImage("br_s");
		bl_s = UI.getImage("bl_s");
		height = DensityManager.getFingerTipSize();
		// Heights from 32 to 39 are raised to 40 and heights below 20 to 20, while 20 to 31 and 40
		// or more are kept; e.g. 35 becomes 40, 15 becomes 20, 25 stays 25.
		if (height < 40 && height >= 32) {
			height = 40;
		} else if (height < 20) {
			height = 20;
		}
		textFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_NORMAL, 26);
		commentFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_ITALIC, 18);
		textFontHeight = (int) textFont.getTextSize();
		commentFontHeight = (int) commentFont.getTextSize();
		// The comment line is shown only if both text sizes plus 3 pixels fit; e.g. paints
		// reporting 26 and 18 need a row taller than 47.
		showSecondLine = (textFontHeight + commentFontHeight + 3) < getHeight();
		// The height left after both text sizes is split into three equal gaps; e.g. height 60
		// with sizes 26 and 18 gives (60 - 44) / 3 = 5.
		lineSpacing = (getHeight() - (textFontHeight + commentFontHeight)) / 3;
	}

	public Event getEvent() {
		return onClick;
	}

	public void setEvent(Event onClick) {
		this.onClick = onClick;
	}

	/**
	 * Texts are cut to the width minus 10 pixels once and cached; the cache is cleared when the
	 * text or width changes.
	 */
	private void updateCuttedText() {
		if (getText1() != null && cuttedText == null) {
			cuttedText = Utils.cutText(getText1(), textFont, getWidth() - 10);
		}
		if (getText2() != null && cuttedComment == null) {
			cuttedComment = Utils.cutText(getText2(), commentFont, getWidth() - 10);
		}
	}

	public void render(Canvas c) {
		// Cuts the texts again only if a setter cleared the cache; this runs before the size
		// check, so it also runs while width is 0.
		updateCuttedText();
		int shift;
		int topShift;
		Bitmap tl = tl_u;
		Bitmap tr = tr_u;
		Bitmap bl = bl_u;
		Bitmap br = br_u;
		int bg = bgColor;
		int border = borderColor;
		// Selection swaps all four corner bitmaps and both colors together.
		if (selected) {
			tl = tl_s;
			tr = tr_s;
			bl = bl_s;
			br = br_s;
			bg = bgColorSelected;
			border = borderColorSelected;
		}
		// A row with zero or negative width or height draws nothing, not even text.
		if (width > 0 && height > 0) {
			c.drawBitmap(tl, x, y, new Paint());
			c.drawBitmap(tr, x + width - tr.getWidth(), y, new Paint());
			c.drawBitmap(br, x + width - br.getWidth(), y + height - br.getHeight(), new Paint());
			c.drawBitmap(bl, x, y + height - br.getHeight(), new Paint());
			Paint p = new Paint();
			p.setColor(bg);
			p.setStyle(Paint.Style.FILL);
			// Two overlapping rectangles, one narrowed by the top corner widths and one shortened
			// by the corner heights, fill the box without painting over the corner bitmaps.
			c.drawRect(x + tl.getWidth(), y, x + width - tr.getWidth(), y + height, p);
			c.drawRect(x, y + tl.getHeight(), x + width, y + height - bl.getHeight(), p);
			Paint p1 = new Paint();
			p1.setColor(border);
			// Border segments run only between the corner bitmaps; the bottom and right lines sit
			// at height - 1 and width - 1 so they stay inside the box.
			c.drawLine(x + tl.getWidth(), y, x + width - tr.getWidth(), y, p1);
			c.drawLine(x + bl.getWidth(), y + height - 1, x + width - br.getWidth(), y + height - 1, p1);
			c.drawLine(x, y + tl.getHeight(), x, y + height - bl.getHeight(), p1);
			c.drawLine(x + width - 1, y + tl.getHeight(), x + width - 1, y + height - bl.getHeight(), p1);
			// Both text lines start 5 pixels right of the row's left edge.
			shift = x + 5;

			// Draw text
			if (getText2() == null || "".equals(getText2()) || !showSecondLine) {
				// With one line the offset is half the height left beside the text size, e.g. (40
				// - 26) / 2 = 7; it is passed to drawText as the baseline offset from y.
				topShift = (int) ((getHeight() - textFont.getTextSize()) / 2);
			} else {
				topShift = lineSpacing;
			}
			if (cuttedText != null) {
				textFont.setColor(0xFFD8D8D8);
				c.drawText(cuttedText, shift, getY() + topShift, textFont);
			}
			if (getText2() != null && !"".equals(getText2()) && showSecondLine) {
				// The comment baseline sits one text size plus one gap below the first; with the
				// example above, 5 + 26 + 5 = 36.
				topShift += textFont.getTextSize() + lineSpacing;
				commentFont.setColor(0xFFAEAEAE);
				c.drawText(cuttedComment, shift, getY() + topShift, commentFont);
			}
		}
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * A new width makes both cached cuts stale, so both are cleared.
	 */
	public void setWidth(int width) {
		this.width = width;
		cuttedText = null;
		cuttedComment = null;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public String getText1() {
		return text1;
	}

	/**
	 * Only the main text's cut is cleared; the comment cut is kept.
	 */
	public void setText1(String text1) {
		this.text1 = text1;
		cuttedText = null;
	}

	public String getText2() {
		return text2;
	}

	/**
	 * Only the comment's cut is cleared.
	 */
	public void setText2(String text2) {
		this.text2 = text2;
		cuttedComment = null;
	}

}
