/*
 * Holds one trimmed line of book text with its position, a font, a highlight range, a selection
 * flag and up to ten word slots; lines sort by position.
 */
package com.velsator.layout;

import com.velsator.model.TextStyle;

public final class TextLine implements Comparable {
	public Span link;
	public FontFlags flags;
	private TextStyle font;
	private TextWord [] words;
	private int wordCount;
	public String text;
	public int position;
	public boolean selected;
	public Paragraph paragraph;
	public int length;
	public int highlightStart;
	public int highlightEnd;
	
	public TextLine(final String text, final int position, final int length, final FontFlags flags) {
		// Ten fixed word slots; addWord keeps the count within them.
		this.words = new TextWord[10];
		this.wordCount = 0;
		// Only the text is trimmed; length is kept as passed, so it can differ from text.length().
		this.text = text.trim();
		this.position = position;
		this.flags = flags;
		this.length = length;
	}
	
	public final TextStyle getFont() {
		return this.font;
	}

	public final TextWord getWord(final int index) {
		return this.words[index];
	}

	// The count never passes the last slot; further words overwrite it.
	public final void addWord(final TextWord word) {
		this.words[this.wordCount] = word;
		++this.wordCount;
		// After the tenth add the count falls back to 9, so slot 9 is overwritten by each later
		// word and getWordCount reports 9.
		if(this.wordCount >= 10) {
			this.wordCount = 9;
		}
	}

	public final int getWordCount() {
		return this.wordCount;
	}

	public final void setFont(final TextStyle font) {
		this.font = font;
	}
	
	public final void clearWords() {
		this.wordCount = 0;
		// A new array is made, so words handed out earlier stay intact.
		this.words = new TextWord[10];
	}
	
	@Override
	public final String toString() {
		return "[" + this.position + "] - " + this.text;
	}
	
	@Override
	public final int compareTo(final Object o) {
 final TextLine p = (TextLine)o;
		// Lines with equal positions compare as 0 even when their text differs.
		return (this.position > p.position) ? 1 : ((this.position < p.position) ? -1 : 0);
	}
}
