package com.velsator.layout;

import java.util.ArrayList;
import java.util.List;

public final class Line {
	public List segments;
	public int start;
	public int width;
	public int padding;
	public boolean justified;
	public boolean last;
	/**
	 * -1 means not yet computed; only addSegment resets both caches.
	 */
	private int cachedWidth = -1;
	private int cachedHeight = -1;
	
	public Line() {
		padding = 0;
		segments = new ArrayList();
	}
	
	/**
	 * Indent plus each segment's right edge; an indent of 20 with edges of 50 and 30 gives 100.
	 */
	public int getContentWidth() {
		if (cachedWidth == -1) {
			cachedWidth = width;

			for (int i = 0; i < segments.size(); i++)
				cachedWidth += getSegment(i).getRightEdge();
		}
		
		return cachedWidth;
	}
	
	public TextWord getSegment(int i) {
		return (TextWord) segments.get(i);
	}
	
	public void addSegment(TextWord seg) {
		cachedWidth = -1;
		cachedHeight = -1;
		
		// Links the previous segment to the new one through its next field.
		if (segments.size() > 0) 
			((TextWord)segments.get(segments.size() - 1)).next = seg;
		
		segments.add(seg);
		seg.line = this;
	}
	
	/**
	 * True when the line, shifted by the paragraph's top, intersects the half-open range from
	 * from to to.
	 */
	public boolean overlaps(int from, int to, int top) {
		// The line's pixel span [start+top, start+top+height) must share some part with [from,
		// to).
		return start + top + getHeight() > from && start + top < to;
	}
	
	public int getHeight() {
		if (cachedHeight == -1) {
			cachedHeight = 0;
			
			for (int i=0; i<segments.size(); i++) {
				// The tallest segment sets the height, and padding (line spacing) is added once.
				cachedHeight = Math.max(cachedHeight, getSegment(i).getHeight());
			}
			
			cachedHeight += padding;
		}
		
		return cachedHeight;
	}
	
	/**
	 * True only when the whole shifted line lies within top and bottom.
	 */
	public boolean contains(int top, int bottom, int pos) {
		return start + pos >= top && start + pos + getHeight() <= bottom;
	}
	
	public String toString() {
		String text = "";
		
		for (int i=0; i<segments.size(); i++)
			text = text + getSegment(i).toString() + " ";
		
		return text;
	}
}
