/*
 * Represents one drawable word as a slice of a TextLine's text, optionally followed by a hyphen.
 * Text and width are computed on first use and cached. draw paints the highlight range, then the
 * selection background, then the text, and records its x so a neighbouring selected word can
 * bridge the gap.
 */
package com.velsator.layout;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.velsator.model.TextStyle;

public final class TextWord {
	public Line line;
	public TextWord next;
	public float x;
	public TextLine source;
	private String cachedText;
	private float cachedWidth;
	private int start;
	private int end;
	public boolean visible;
	private boolean hyphenated;
	private boolean addHyphen;
	private float selectionStart;
	private float selectionEnd;
	private Paint paint;
	
	public TextWord(final TextLine source) {
		this.cachedWidth = -1.0f;
		this.start = -1;
		this.end = -1;
		this.visible = true;
		this.cachedText = null;
		this.source = source;
		this.start = 0;
		// The start of -1 set above is replaced here, so this word covers the whole line text.
		this.end = source.text.length();
	}
	
	public TextWord(final TextLine source, final int start, final int end, final boolean addHyphen) {
		this.cachedWidth = -1.0f;
		this.start = -1;
		this.end = -1;
		this.visible = true;
		this.cachedText = null;
		this.source = source;
		this.start = start;
		this.end = end;
		this.addHyphen = addHyphen;
	}
	
	private String getText() {
		String result;
		if(this.cachedText == null) {
			// A start of -1 means the whole text; a slice already ending in "-" is marked
			// hyphenated so no second hyphen is added.
			this.cachedText = ((this.start == -1) ? this.source.text : this.source.text.substring(this.start, this.end));
			if(this.cachedText.endsWith("-")) {
				this.hyphenated = true;
			}
			if(this.addHyphen && !this.hyphenated) {
				this.cachedText += "-";
			}
		}
		result = this.cachedText;
		return result;
	}

    public final int getLength() {
        // Excludes the added hyphen: slice "hyph" with addHyphen becomes "hyph-" but reports
        // length 4.
        return this.addHyphen && !this.hyphenated ? this.getText().length() - 1 : this.getText().length();
    }

    public final void draw(final Canvas canvas, final int top, final float left) {
		// the highlighted range is measured once and then reused
		if(this.source.highlightEnd > 0 && this.selectionEnd == 0.0f && this.source.highlightStart <= this.end && this.source.highlightEnd >= this.start) {
 // The highlight is clamped to this word and then shifted to word-relative offsets: word 10..15
 // with highlight 12..20 gives sStart 12, sEnd 15, nStart 2 and nEnd 5.
 final int sStart = (this.start > this.source.highlightStart) ? this.start : this.source.highlightStart;
 final int sEnd = (this.end < this.source.highlightEnd) ? this.end : this.source.highlightEnd;
 final int nStart = sStart - this.start;
 final int nEnd = sEnd - this.start;
			// When the highlight starts at or before the word, selectionStart stays 0 and the fill
			// starts at the word's left edge.
			if(nStart > 0) {
				this.selectionStart = this.source.getFont().measureWidth(this.getText().substring(0, nStart));
			}
			// The end offset is inclusive, hence the +1 on the substring, kept within the text.
			this.selectionEnd = this.source.getFont().measureWidth(this.getText().substring(0, Math.min(nEnd + 1, this.getText().length())));
		}
		// The fill covers the line height plus the line's padding.
		if(this.source.highlightEnd > 0 && this.selectionEnd > 0.0f) {
			this.paint = new Paint();
			this.paint.setColor(-1711297963);
			this.paint.setStyle(Paint.Style.FILL);
 final int s = this.getHeight() + this.line.padding;
			canvas.drawRect(this.selectionStart + left, top, this.selectionEnd + left, top + s, this.paint);
		}
		if(this.source.selected) {
			this.paint = new Paint();
			this.paint.setColor(-2007673345);
			this.paint.setStyle(Paint.Style.FILL);
 final int s = this.getHeight() + this.line.padding;
 // When the next word is also selected, the width extends to that word's x, so the selection has
 // no gap between words.
 final float w = this.measureWidth() + ((this.next != null && this.next.source.selected) ? (this.next.x - (this.x + this.measureWidth())) : 0.0f);
			canvas.drawRect(left, top, left + w, top + s, this.paint);
		}
		// x is only updated here, so the gap computed above uses positions from the previous draw.
		this.x = left;
		this.source.getFont().drawText(canvas, this.getText(), left, top + this.line.padding);
	}
	
	public final int getHeight() {
		return this.source.getFont().getLineHeight();
	}
	
	public final float measureWidth() {
		// -1 marks an unmeasured width; once measured, the value is reused without measuring
		// again.
		if(this.cachedWidth == -1.0f) {
			this.cachedWidth = this.source.getFont().measureWidth(this.getText());
		}
		return this.cachedWidth;
	}
	
	public final float getRightEdge() {
		// A visible word adds a third of the line height as trailing space: a line height of 30
		// adds 10.
		return this.measureWidth() + (this.visible ? (this.source.getFont().getLineHeight() / 3.0f) : 0.0f);
	}
	
	@Override
	public final String toString() {
		return this.getText();
	}
}
