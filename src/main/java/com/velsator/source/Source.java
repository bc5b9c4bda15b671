/*
 * Base for the book readers: subclasses turn a file into blocks, while this class builds the words
 * and shares one WordProperties instance per equal combination.
 */
package com.velsator.source;

import com.velsator.components.Block;
import com.velsator.components.Link;
import com.velsator.components.Word;
import com.velsator.components.WordProperties;

import java.util.ArrayList;
import java.util.List;

public abstract class Source
{
	public static final int DIRECTION_UNDEFINED = -1;
	public static final int DIRECTION_FORWARD = 1;
	public static final int DIRECTION_BACKWARD = 2;
	private List<WordProperties> wpList;
	public Source()
	{
		this.wpList = new ArrayList<WordProperties>();
	}
		
	public abstract Block getBlock(int position)
			throws Exception;

	public abstract Block getNextBlock(Block block)
			throws Exception;

	public abstract Block getPrevBlock(Block block)
			throws Exception;

	public abstract void close();

	public abstract String getNoteContent(String id);

	public abstract int getSize();
		
	protected WordProperties cacheWordProperties(WordProperties wp)
	{
		// Returns the stored instance that equals wp by WordProperties.equals; otherwise wp is
		// stored and returned.
		if (this.wpList.contains(wp))
		{
			return this.wpList.get(this.wpList.indexOf(wp));
		}
		
		this.wpList.add(wp);
				
		return wp;
	}
	
	protected StringBuffer createWord(List<Word> words, StringBuffer sb, int position, int len)
	{
		return this.createWord(words, sb, position, len, null);
	}
	
	protected StringBuffer createWord(List<Word> words, StringBuffer sb, int position, int len, Link link)
	{
		// Empty text adds no word, and a new empty buffer is always returned for the caller to
		// assign back. The word's properties are taken when it closes.
		String text = sb.toString();
		
		if (text.length() > 0)
		{
			Word word = new Word(text, position, len, this.getWordProperties());
			word.link = link;
			words.add(word);
		}
		
		sb = new StringBuffer();
		
		return sb;
	}
	
	protected abstract WordProperties getWordProperties();
}
