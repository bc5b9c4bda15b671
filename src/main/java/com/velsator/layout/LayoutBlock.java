package com.velsator.layout;

import android.graphics.Canvas;

import com.velsator.library.StyleManager;
import com.velsator.model.BookStyle;
import com.velsator.model.Profile;

/**
 * Blocks form a doubly linked chain through prev and next, each with a top coordinate and page
 * index.
 */
public abstract class LayoutBlock {
	private BookStyle style;
	public int top;
	/**
	 * Byte offsets of the block's text in the book.
	 */
	public int startOffset;
	public int endOffset;
	private int styleKind;
	public int pageIndex;
	public int index;
	public LayoutBlock prev;
	public LayoutBlock next;
	
	public abstract int getSize();
	
	public abstract void setWidth(final int value);

    public abstract void draw(final Canvas canvas, final int bottom, final int screenHeight, final int background, final boolean selection) throws IllegalAccessException, InstantiationException;

    public abstract int getHeight() throws IllegalAccessException, InstantiationException;

    public abstract void recycle();
	
	public void setStyle(final BookStyle style) {
		this.style = style;
	}
	
	public final boolean intersects(final int top, final int bottom) throws IllegalAccessException, InstantiationException {
		// True when the block overlaps the range from top to bottom, with the bottom edge
		// exclusive.
		return this.top + this.getHeight() > top && this.top < bottom;
	}
	
	public boolean isAbove(final int y) throws IllegalAccessException, InstantiationException {
		// A negative top never counts as above.
		return this.top >= 0 && this.top + this.getHeight() < y;
	}
	
	/**
	 * Blocks rebuilt after the provider reopens are new objects, so the same block is the one with
	 * the same start offset.
	 */
	public final boolean sameAs(final LayoutBlock block) {
		return block.startOffset == this.startOffset;
	}
	
	public final boolean samePage(final LayoutBlock block) {
		return block.pageIndex == this.pageIndex;
	}
	
	// An explicitly set style wins; otherwise the style kind picks one from the selected profile.
	public final BookStyle getStyle() throws IllegalAccessException, InstantiationException {
		BookStyle result;
		if(this.style != null) {
			result = this.style;
		} else {
 final Profile profile = StyleManager.INSTANCE.getActiveProfile();
 final int i = this.styleKind;
 // Kind 2 is title, 3 annotation, 4 poem; 1 and any other value fall back to the text style.
 if(i != 1) {
				if(i == 2) {
					return profile.titleStyle;
				}
				if(i == 3) {
					return profile.annotationStyle;
				}
				if(i == 4) {
					return profile.poemStyle;
				}
			}
			result = profile.textStyle;
		}
		return result;
	}
	
	public void setStyleKind(final int styleKind) {
		this.styleKind = styleKind;
	}
}
