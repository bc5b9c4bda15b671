/*
 * Draws a menu row with an optional left icon (with a small overlay icon) or a coloured square, a
 * bold title and an optional italic comment, each cut to the width left after padding, icon and
 * expand marker. That width is recomputed whenever the width, icon or expandable state changes.
 * The cut strings are made on the first render and kept afterwards.
 */
package com.velsator.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.velsator.R;
import com.velsator.managers.DensityManager;
import com.velsator.utils.Font;
import com.velsator.utils.UI;
import com.velsator.utils.Utils;

/**
 * Представляет из себя обычный пункт меню с заголовком, к-рый может реагировать 
 * на нажатия
 *
 */
public class Label extends MenuItem {
	private Bitmap icon;
	private Bitmap secondIcon;
    private String text;
    private String comment;
	private int textFontHeight = 0;
	private int commentFontHeight = 0;
    private String cuttedText;
    private String cuttedComment;
    private TextPaint textFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD, (int)(DensityManager.getIconSize() * 0.4));
    private TextPaint commentFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_ITALIC, (int)(DensityManager.getIconSize() * 0.33));
    private float rate;
    /**
     * Boxed so null means no colour box; getColorBox unboxes it, so it must only be read after
     * setColorBox.
     */
    private Integer colorBox;
    
    private int textLabelWidth;
    private int lineSpacing;
    
    public Bitmap getSecondIcon() {
		return secondIcon;
	}

	public void setSecondIcon(Bitmap secondIcon) {
		this.secondIcon = secondIcon;
	}

	public Label() {
        super();        
        this.textFontHeight  = (int) textFont.getTextSize();
        this.commentFontHeight = (int) commentFont.getTextSize();
        // Splits the height left after one title and one comment line into three equal gaps:
        // above, between and below. Height 60, title 20 and comment 16 give (60 - 36) / 3 = 8.
        this.lineSpacing = (int) ((this.getHeight() - (textFontHeight + commentFontHeight)) / 3);        
    }
    
    public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}
	
    public int getColorBox() {
		return colorBox;
	}

	public void setColorBox(int colorBox) {
		this.colorBox = colorBox;
	}

	public int getTextLabelWidth() {
		return textLabelWidth;
	}

	public void setTextLabelWidth(int textLabelWidth) {
		this.textLabelWidth = textLabelWidth;
	}

	public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
    
    public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Bitmap getIcon() {
		return icon;
	}
    
	public void setIcon(Bitmap icon) {
		// Icons are kept only on rows at least 38 px tall; on lower rows the icon is dropped but
		// the width is still recomputed.
		if (this.getHeight() >= 38) {
			this.icon = icon;
		}
		updateTextLabelWidth();
	}
	
	@Override
	public void setExpandable(boolean isExpandable) {
		super.setExpandable(isExpandable);
		updateTextLabelWidth();
	}

	@Override
	public void setWidth(int width) {
		super.setWidth(width);
		updateTextLabelWidth();
	}
	
	protected void updateTextLabelWidth() {
		// Width 300 with a 40 px icon gives 300 - 20 - 50 = 230, and 210 when expandable.
		int width = getWidth() - 20;
		if (this.icon != null) {
			width -= this.icon.getWidth() + 10;
		}
		if (isExpandable()) {
			width -= 20;
		}
		setTextLabelWidth(width);
	}

	@Override
	public void render(Canvas c) throws Exception {
		// Cut strings are made once, using the text width at the first render.
		updateCuttedText();
        super.render(c);
        int shift = 10;
        // An icon takes precedence over a colour box; only one is drawn.
        if (icon != null || colorBox != null) {
	        if (icon != null) {
	        	int top = (getMenuItemHeight() - icon.getHeight()) / 2;        	
	        	c.drawBitmap(icon, shift, getY() + top, null);
	        	if (secondIcon != null) {
	        		// The overlay icon is aligned to the icon's bottom-right corner and is drawn
	        		// only when there is a main icon.
	        		c.drawBitmap(secondIcon, shift + icon.getWidth() - secondIcon.getWidth(), getY() + top + icon.getHeight() - secondIcon.getHeight(), null);
	        	}
	        	shift += icon.getWidth() + 10;
	        } else {
	        	if (colorBox != null) {
	        		// The box is a square 80% of the row height, filled and then outlined with 4
	        		// px rounded corners.
	        		int colorHeight = (int) (this.getHeight() * 0.8);
	        		int top = (getMenuItemHeight() - colorHeight) / 2;
	        		Paint p = new Paint();
	        		p.setStyle(Paint.Style.FILL);
	        		p.setColor(colorBox);
	        		p.setAntiAlias(true);
	        		c.drawRoundRect(new RectF(shift, getY() + top, shift + colorHeight, getY() + top + colorHeight), 4f, 4f, p);
	        		p.setStyle(Paint.Style.STROKE);
	        		p.setColor(0xff555555);
	        		c.drawRoundRect(new RectF(shift, getY() + top, shift + colorHeight, getY() + top + colorHeight), 4f, 4f, p);
	        		shift += colorHeight + 10;
	        	}
	        }
        }
        
        // Without a comment the title is centred vertically; with one it starts one gap from the
        // top.
        int topShift = (getComment() == null || "".equals(getComment())) ? (int)((getMenuItemHeight() - textFont.getTextSize()) / 2) : lineSpacing;
        int color;
        if (isSelected()) {
        	color = 0xffffffff;
		} else {
			color = 0xff353535;
		}
        textFont.setColor(color);
        
        if (cuttedText != null) {
		    c.drawText(cuttedText, shift, getY() + topShift + 
		    		textFont.getTextSize() - textFont.getFontMetrics().descent
		    		, textFont);
        }
        if (getComment() != null && !"".equals(getComment())) {
        	// The comment goes one title height plus one gap below the title.
        	topShift += textFont.getTextSize() + lineSpacing;
        	if (isSelected()) {
        		color = 0xffd2d2d2;
        	} else {
        		color = 0xff737373;
        	}
        	commentFont.setColor(color);
        	c.drawText(cuttedComment, shift, getY() + topShift + 
	    		commentFont.getTextSize() - commentFont.getFontMetrics().descent
	    		, commentFont);
        }
	}

	public void updateCuttedText() {
		if (getText() != null && cuttedText == null) {
			cuttedText = Utils.cutText(getText(), textFont, getTextLabelWidth());
		}
		if (getComment() != null && cuttedComment == null) {
			// With a rating, the comment is cut shorter by five star widths.
			cuttedComment = Utils.cutText(getComment(), commentFont, getTextLabelWidth() - ((rate > 0) ? (5 * UI.getImage(R.drawable.star).getWidth()) : 0));
		}
	}
	
	public String toString() {
		return getText() + " " + getComment();
	}
	
	public boolean isTextNotFullyVisible() {
		// Needs non-null text; true when either cut string differs from its full string.
		return !this.getText().equals(cuttedText)  ||
				(this.getComment() != null && !this.getComment().equals(cuttedComment));
	}
	
	public boolean isScrollable() {
		// Looks only at the title, not the comment.
		return !(this.text.equals(cuttedText));
	}
}
