/*
 * Breaks a paragraph's TextLine words into Line objects for the current width and paints them on
 * an Android Canvas, aligned left, right, centred or justified. layout runs lazily from getHeight
 * and draw. The stale flag, when true, means the lines are current; the setters, setWords and
 * invalidate clear it to force a new layout. A word that does not fit is split with WordSplitter
 * when hyphenation is on. Selection, scrolling and offset lookups then read the lines' start
 * values shifted by the block's top.
 */
package com.velsator.layout;

import android.graphics.Canvas;

import com.velsator.library.SettingsHolder;
import com.velsator.library.WordSplitter;
import com.velsator.model.BookStyle;
import com.velsator.model.Margins;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lays out a run of TextLine items into lines at the width set by setWidth, caching the result until
 * width, style, margin or words change.
 */
public final class Paragraph extends LayoutBlock {
	/**
	 * Filled by layout, top to bottom, with each start equal to the sum of the heights above it.
	 */
	public List lines = new ArrayList();
	private int width;
	/**
	 * Sum of line heights, where a line added while the total is still 0 counts 1.5 times,
	 * truncated; a first line of 15 adds 22.
	 */
	private int height;
	private List words;
	private int length;
	/**
	 * While true, layout returns at once and keeps the current lines.
	 */
	private boolean stale = false;
	
	public Paragraph() {
	}
	
	private void addLine(Line line) throws IllegalAccessException, InstantiationException {
		if (lines.size() == 0) line.start = 0;
		else line.start = lineAt(lines.size() - 1).start + lineAt(lines.size() - 1).getHeight(); 
		// Line spacing is stored as padding before this line's height is read, so the height
		// includes it.
		line.padding = getStyle().getParagraph().getLineSpacing();
		lines.add(line);
		if (height == 0) {
			height += line.getHeight() * 1.5;
		} else height += line.getHeight();
	}
	
	private int availableWidth() throws IllegalAccessException, InstantiationException {
		// Padding is subtracted only when a style is set; a width of 400 with paddings of 20 and
		// 16 leaves 364.
		return width - (getStyle() == null ? 0 : getStyle().getParagraph().getPaddingLeft() + getStyle().getParagraph().getPaddingRight());
	}
	
	private Line lineAt(int i) {
		return (Line) lines.get(i);
	}
	
	private void layout() throws IllegalAccessException, InstantiationException {
		
		if (stale) return;
		
		boolean hyphenate = true;
		
		try {
			// Hyphenation stays on when the settings cannot be read.
			hyphenate = SettingsHolder.INSTANCE.getSettings().hyphenation;
			
		} catch (Exception e) {
			//no settings
		}
		
		lines.clear();
		height = 0;
		
		Line line = new Line();
		line.width = getStyle().getParagraph().getIndent();
		
		for (int in=0; in<words.size(); in++) {
			
			TextLine textLine = (TextLine) words.get(in);
			// Drops words from a previous layout so a relayout does not add them twice.
			textLine.clearWords();
			TextWord word = new TextWord(textLine);
			
			// The test is strictly less-than, so a word that fills exactly the remaining width
			// moves to the next line.
			if (line.getContentWidth() + word.measureWidth() < availableWidth()) {
				line.addSegment(word);
				textLine.addWord(word);

			} else {
				//word not fits, break it
				
				if (hyphenate) {
					// Parts are joined one by one into curWord. For ex/am/ple where "exam" fits
					// but "example" does not, exam goes on this line, the line closes, and ple
					// starts the next line.
					final List parts = WordSplitter.getInstance().split(textLine.text);
					
					int strPos = 0;
					String curWord = "";
					TextWord lastWord = null;
					
					for (int i=0; i<parts.size(); i++) {
						final String part = parts.get(i).toString();
						curWord = curWord + part;
						word = new TextWord(textLine, strPos, strPos + curWord.length(), i < parts.size() - 1);
						
						// A part that fits is placed only when it is the last; earlier fits just
						// grow the trial piece.
						if (line.getContentWidth() + word.measureWidth() < availableWidth()) {
							if (i == parts.size() - 1) {
								line.addSegment(word);
								textLine.addWord(word);
							}
							
						} else {
							if (lastWord != null) {
								strPos += lastWord.getLength();
								line.addSegment(lastWord);
								textLine.addWord(lastWord);
								lastWord = null;
							}
							
							// Only a line holding segments is closed, so an oversized first word
							// leaves no empty line.
							if (line.segments.size() > 0) {
								addLine(line);
								line = new Line();
							}
							
							if (i != parts.size() - 1) {
								curWord = part;
								word = new TextWord(textLine, strPos, 
									 strPos + part.length(), 
									 i < parts.size() - 1);
							} else {
								if (lastWord == null) {
									word = new TextWord(textLine, strPos, 
										 strPos + part.length(), 
										 i < parts.size() - 1);
									curWord = part;
								} else {
									curWord = part;
									word = lastWord;
								}
								
								line.addSegment(word);
								textLine.addWord(word);
							}
						}
						
						lastWord = word;
					}
					
				} else {
					// Without hyphenation the whole word starts a new line, even when it is wider
					// than the line.
					if (line.segments.size() > 0) {
						addLine(line);
						line = new Line();
					}
					
					line.addSegment(word);
					textLine.addWord(word);
				}
			}
		}
		
		// The last line is added even when empty and is marked last, so justified drawing leaves
		// it unstretched.
		addLine(line);
		line.last = true;
		
		stale = true;
	}
	
	@Override
	public int getHeight() throws IllegalAccessException, InstantiationException {
		layout();
		return height;
	}
	
	public void selectRange(float downX, float downY, float upX, float upY, int direction) 
			throws IllegalAccessException, InstantiationException {
		// The selection starts as the whole paragraph and is narrowed by the lines under the two
		// points; words and lines must not be empty.
		TextLine firstWord = (TextLine) words.get(0);
		TextLine lastWord = (TextLine) words.get(words.size() - 1);
		
		final int linesPerPage = ((Line) lines.get(0)).getHeight();
		
		// Swaps the points so down marks the selection start whether dragging forward (1) or back
		// (2), using the first line's height as vertical slack.
		if (
				(upY < (downY - linesPerPage) && direction == 2) ||
				(downY > upY && direction == 1) ||
				(direction == 2 && upX < downX && upY <= downY) || 
				(direction == 1 && downX > upX && downY > (upY - linesPerPage))
		) {
			// swap

			final float ty = downY;
			final float tx = downX;
			
			downY = upY;
			downX = upX;

			upY = ty;
			upX = tx;
		}
		
		Iterator it = lines.iterator();
		
		while (it.hasNext()) {
			Line lineBlock = (Line) it.next();
			
			// On the line holding downY, the first word is the first segment whose right side
			// passes downX, or else the line's last segment.
			if (
					lineBlock.start + this.top < downY && 
					lineBlock.start + lineBlock.getHeight() + this.top >= downY
			) {
				int marginLeft = getStyle().getParagraph().getPaddingLeft();
				Iterator segmentsIter = lineBlock.segments.iterator();
				
				while (true) {
					if (!segmentsIter.hasNext()) {
						final TextWord textWord = (TextWord) lineBlock.segments.get(lineBlock.segments.size() - 1);
						firstWord = textWord != null ? textWord.source : null;
						break;
					}
					
					TextWord textWord = (TextWord) segmentsIter.next();
					if (textWord.x + marginLeft + textWord.measureWidth() > downX) {
						firstWord = textWord.source;
						break;
					}
					
					textWord.getRightEdge();
				}
			}
			
			// On the line holding upY, the last word is the last segment starting left of upX, or
			// else the line's first segment.
			if (
					lineBlock.start + this.top < upY && 
					lineBlock.start + lineBlock.getHeight() + this.top >= upY
			) {
				
				int marginLeft = getStyle().getParagraph().getPaddingLeft();
				int i = lineBlock.segments.size() - 1;
				
				for (; i>=0; i--) {
					final TextWord textWord = (TextWord) lineBlock.segments.get(i);
					
					if (textWord.x + marginLeft < upX) {
						lastWord = textWord.source;
						break;
					}
					
					textWord.getRightEdge();
				}
				
				if (i < 0) {
					final TextWord textWord = (TextWord) lineBlock.segments.get(0);
					lastWord = textWord != null ? textWord.source : null;
				}
				
				// the line holding the end point finishes the search
				break;
			}
		}
		
		if (firstWord == null || lastWord == null) return;
		
		// Marks words from firstWord through lastWord in list order; if lastWord comes first, the
		// loop stops before marking anything.
		it = words.iterator();
		boolean rangeStarted = false;
		
		while (it.hasNext()) {
			TextLine lineBlock = (TextLine) it.next();
			
			if (!rangeStarted && lineBlock.equals(firstWord)) {
				rangeStarted = true;
			}
			
			if (rangeStarted) lineBlock.selected = true;
			
			if (lineBlock.equals(lastWord)) break;
		}
		
	}
	
	@Override
	public void setWidth(int left) {
		// Only a real change of width forces a relayout.
		if (width != left) stale = false;
		width = left;
	}
	
	@Override
	public void draw(Canvas canvas, int top, int bottom, int pos, boolean full) 
			throws IllegalAccessException, InstantiationException {
		
		layout();
		
		if (!intersects(top, bottom)) return;
				
		final int startPos = top;
		final int endPos = bottom;
		
		for (int i=0; i<lines.size(); i++) {
			Line line = lineAt(i);
			// With full set, only lines wholly inside are drawn; otherwise any overlapping line is
			// drawn.
			if (!(
						(full && line.contains(startPos, endPos, this.top)) || 
						(!full && line.overlaps(startPos, endPos, this.top)))
			) continue;
			
			int marginLeft = getStyle().getParagraph().getPaddingLeft();
			int lineWidth = availableWidth();
			Margins styleMargins = getStyle().getParagraph();
			float curX = marginLeft + line.width;
			
			// Alignment 2 shifts the line right by all the unused width and alignment 0 by half of
			// it; 300 available with content of 240 shifts 60 or 30.
			if (styleMargins.getAlignment() == 2) 
				curX += lineWidth - line.getContentWidth();
			
			if (styleMargins.getAlignment() == 0)
				curX += (lineWidth - line.getContentWidth()) / 2;
			
			float whiteSpace = 0;
			
			// Justified lines, except the last, spread the slack over the gaps between visible
			// words; 300 available, words of 200, indent 20 and 5 visible words give
			// (300-200-20)/4 = 20 per gap.
			if (styleMargins.getAlignment() == 3 && !line.last) {
				float width1 = 0;
				int visibleCount = 0;
				
				for (int j = 0; j < line.segments.size(); j++) {
					TextWord textWord = line.getSegment(j);
					width1 += textWord.measureWidth();
					if (textWord.visible) visibleCount++;
				}
				int spacesCount = visibleCount - 1;
				
				if (spacesCount > 0) whiteSpace = (lineWidth - width1 - line.width + 0.0F) / spacesCount;
			}
			
			for (int j = 0; j < line.segments.size(); j++) {
				TextWord textWord = line.getSegment(j);
				
				textWord.draw(canvas, line.start + this.top, curX);
				
				// When justified, the step is the word's width plus the gap for visible words;
				// otherwise it is the word's right edge.
				if (whiteSpace > 0) {
					float width1 = textWord.measureWidth();
					if (textWord.visible)
						width1 += whiteSpace;
					
					curX += width1;
				} else curX += textWord.getRightEdge();
			}
		}
	}
	
	@Override
	public void setStyle(BookStyle style) {
		super.setStyle(style);
		stale = false;
	}
	
	/**
	 * Also sums the text length for getSize and points each TextLine back at this paragraph.
	 */
	public void setWords(List w) {
		stale = false;
		words = w;
		length = 0;
		final Iterator it = w.iterator();
		
		while (it.hasNext()) {
			final TextLine item = (TextLine) it.next();
			length += item.text.length();
			item.paragraph = this;
		}
	}
	
	@Override
	public int getSize() {
		return length;
	}
	
	@Override
	public boolean isAbove(int top) 
			throws IllegalAccessException, InstantiationException {
		return intersects(0, top);
	}
	
	@Override
	public void setStyleKind(int margin) {
		super.setStyleKind(margin);
		stale = false;
	}
	
	@Override
	public void recycle() {
		// Clears only the selection flags; the layout stays.
		for (Iterator iterator = words.iterator(); iterator.hasNext();) {
			TextLine textLine = (TextLine) iterator.next();
			textLine.selected = false;
		}

	}
	
	public void scrollToStart(int top) {
		int line = -lineAt(0).getHeight();
		int i = 0;
		
		for (; i<lines.size(); i++) {
			Line curLine = lineAt(i);
			
			if (!curLine.contains(0, top, this.top)) line += curLine.getHeight();
			else {
				if (curLine.start + this.top == 0) line = curLine.start;
				break;
			}
		}
		
		this.top = -line;
	}
	
	public List getWords() {
		return words;
	}
	
	/**
	 * top becomes minus the height of every line before the first one fully within 0..offset, or
	 * minus all lines if none is.
	 */
	public void scrollToOffset(int offset) {
		int line = 0;
		
		for (int i = 0; i<lines.size(); i++) {
			final Line curLine = lineAt(i);
			if (!curLine.contains(0, offset, this.top)) {
				line += curLine.getHeight();
				continue;
			}
			break;
		}
		
		this.top = -line;
	}
	
	public void invalidate() {
		stale = false;
	}
	
	/**
	 * Scans from the bottom for the last line overlapping 0..pixel and returns its first word's
	 * source position, or -1 if none.
	 */
	public int lineStartAt(int pixel) {
		for (int i = lines.size() - 1; i>=0; i--) {
			final Line line = lineAt(i);
			if (line.overlaps(0, pixel, this.top)) {
				return line.getSegment(0).source.position;
			}
		}
		
		return -1;
	}
	
	/**
	 * Scans from the top, so the first overlapping line wins, giving -1 if none.
	 */
	public int firstWordOffsetAt(int top) {
		for (int i = 0; i<lines.size(); i++) {
			final Line line = lineAt(i);
			if (line.overlaps(0, top, this.top))
				return line.getSegment(0).source.position;
		}

		return -1;
	}
	
	public List getMarkedWords() {
		List result = new ArrayList();
		
		for (Iterator iterator = words.iterator(); iterator.hasNext();) {
			TextLine textLine = (TextLine) iterator.next();
			if (textLine.selected) result.add(textLine);
		}

		return result;
	}
	
	public String toString() {
		String out = "s:" + startOffset + "|e:" + endOffset;
		
		for (int i=0; i<lines.size(); i++) {
			Line line = lineAt(i);
			out = out + line.toString() + "\n";
		}
		
		return out;
	}
}
