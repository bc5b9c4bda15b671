/*
 * Reads an EPUB book as a sequence of text and image blocks, addressed by one global position that
 * runs across all chapters. A chapter's offset in that position is the sum of the sizes of the
 * chapters before it. getBlock looks first in a stack of parsed blocks; otherwise it reuses or
 * reopens an XMLParser on the right chapter and parses forward, pushing each block into the stack
 * until it passes the requested position. The parser, currentChapter, globalPositionShift and the
 * open-tag list tags are shared state. getChapterForPosition sets the shift before positions are
 * read, and parserNext keeps tags in step so that style and word properties reflect the tags
 * around the text.
 */
package com.velsator.source;

import com.velsator.components.Block;
import com.velsator.components.ImageBlock;
import com.velsator.components.LinesBlock;
import com.velsator.components.Link;
import com.velsator.components.Word;
import com.velsator.components.WordProperties;
import com.velsator.source.epub.EPUBFile;
import com.velsator.source.epub.EPUBMetadata;
import com.velsator.source.imageloader.EPUBImageLoader;
import com.velsator.source.links.EPUBLinkLoader;
import com.velsator.utils.Utils;
import com.velsator.utils.xml.Tag;
import com.velsator.utils.xml.XMLParser;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EPUBSource extends Source
{
	private static final String IMAGE = "img";
	private static String BODY = "body";
	private String path;
	private Stack<Block> stack;
	/**
	 * Only opening tags with these names start a block; other tags are read past, though
	 * parserNext still tracks them in tags.
	 */
	private String[] PROCESS_TAGS = { "p", "i", "h1", "h2", "h3", "h4", "h5", "a", "div", "img" };
	private EPUBFile currentChapter;
	/**
	 * Sum of the sizes of the chapters before currentChapter, added to parser positions to make
	 * them global; getChapterForPosition sets it.
	 */
	private int globalPositionShift;
	/**
	 * -1 until getSize sums the chapter sizes.
	 */
	private int size = -1;
	private EPUBImageLoader imageLoader;
	private EPUBLinkLoader linkLoader;
	private Link currentLink;
	private EPUBMetadata meta;
	private XMLParser parser;
	private List<String> tags;
	/**
	 * Holds the first non-null block parsed while the shift is 0, that is in the first chapter;
	 * getPrevBlock returns null for it.
	 */
	private Block veryFirstBlock;
	/** An image that ended the block processBlock returned, put in the stack after it */
	private Block inlineImage;
	private Charset utf8 = Charset.forName("utf-8");
	private Charset encoding;
	/**
	 * Set when a closing body tag is reached; together with endPosition it lets getBlock answer
	 * null past the end without parsing, and opening a new parser clears it.
	 */
	private boolean fileEnd;
	private int endPosition;
	
	public EPUBSource(String path, Charset encoding)
			throws Exception
	{
		this.path = path;
		this.stack = new Stack<Block>(25);
		// Metadata must be loaded first, because both loaders and the fallback encoding read from
		// meta.
		this.prepareMetadata(); 	
				
		this.imageLoader = new EPUBImageLoader(this.meta);
		this.linkLoader = new EPUBLinkLoader(this.meta);
						
		if (encoding == null)
		{
			this.encoding = this.meta.encoding;
		}
		else
		{
			this.encoding = encoding;
		}
	}
		
	@Override
	public Block getBlock(int position)
	{
		return this.getBlock(position, Source.DIRECTION_UNDEFINED);
	}
		
	private Block getBlock(int position, int direction)
	{
		try
		{
			int readPosition;
			
			// -1 stands for the start of the book.
			if ( -1 == position)
			{
				readPosition = 0;
			}
			else
			{
				readPosition = position;
			}
						
			// With DIRECTION_UNDEFINED getFromStack finds nothing, so a plain getBlock(position)
			// call always parses.
			Block block = this.getFromStack(readPosition, direction);
						
			if (block == null)
			{
				// Past the recorded end of the book there is nothing left to parse.
				if (this.fileEnd && readPosition >= this.endPosition)
				{
					block = null;
				}
				else
				{
					this.parser = this.getParser(readPosition);
					// getParser returns null when no chapter covers the position, and the result
					// is then null.
					block = (this.parser == null ? null : this.createBlockForPosition(readPosition, direction));
				}			
			}

			return block;
		}
		catch (Exception e)
		{
			// Any failure while parsing is printed and reported as a missing block.
			e.printStackTrace();
			
			return null;
		}
	}
		
	private XMLParser getParser(int readPosition)
			throws IOException, Exception
	{
		int position = readPosition;
		
		// A target behind the parser needs a reopened parser, so the chapter search starts one
		// cache window earlier, clamped at 0, and blocks just before the target also get parsed
		// into the stack; at the default size, reading 70000 from a parser at 90000 searches from
		// 10000.
		if (this.parser != null && readPosition < this.parser.getPosition() + this.globalPositionShift)
		{
			position -= CacheManager.getCacheByteSize();
			
			if (position < 0)
			{
				position = 0;
			}
		}
		
		EPUBFile chapter = this.getChapterForPosition(position);
		XMLParser parser;
		
		if (chapter == null)
		{
			parser = null;
		}
		else
		{
			// Reopen when the chapter changes or the target lies behind the parser; otherwise the
			// current parser keeps reading forward.
			if ((this.currentChapter == null || this.parser == null || !chapter.equals(this.currentChapter)) || readPosition < this.parser.getPosition() + this.globalPositionShift)
			{
				this.currentChapter = chapter;
				
				if (this.parser != null)
				{
					this.parser.closeFile();
				}
				
				this.parser = null;
			}
			
			if (this.parser == null)
			{
				this.fileEnd = false;
				// A new parser starts with an empty tag list and fileEnd cleared, then skips to
				// the opening body tag so that the first parserNext is already inside the body.
				this.tags = new ArrayList<String>();
				this.parser = new XMLParser(this.currentChapter.path, this.encoding);
				this.scrollToBody();
				parser = this.parser;
			}
			else
			{
				parser = this.parser;
			}
		}
		
		return parser;
	}
		
	private EPUBFile getChapterForPosition(int position)
	{
		int len = 0;
		
		List<EPUBFile> chapters = this.meta.getChapters();
		
		EPUBFile chapter;
		
		for (Iterator<EPUBFile> iterator = chapters.iterator();iterator.hasNext();)
		{
			chapter = iterator.next();
			
			// Both bounds are inclusive and the shift is set as a side effect. With chapter sizes
			// 500 and 800, positions 0 to 500 give the first chapter with shift 0, 501 to 1300
			// give the second with shift 500, and anything beyond that gives null.
			if (position >= len && position <= len + chapter.size)
			{
				this.globalPositionShift = len;
				
				return chapter;
			}
						
			len += chapter.size; 
		}
		
		return null;
	}
		
	private void prepareMetadata()
			throws IOException, Exception
	{
		this.meta = new EPUBMetadata(this.path);
	}
		
	private void scrollToBody()
			throws IOException
	{
		// Uses the raw parser rather than parserNext, so tags is not updated; stops at a state-1
		// tag named body or at state 2.
		int state = this.parser.next();
		
		while (state != 2)
		{
			if (state == 1 && EPUBSource.BODY.equals(this.parser.getTag().getName()))
			{
				break; 
			}
			
			state = this.parser.next();
		}
	}
		
	private Block createBlockForPosition(int position, int direction)
			throws Exception
	{
		int readPosition = position;
		int stackPosition = readPosition;
		// Once the book's first block is known, tags opening more than one cache window before the
		// target are passed over without being parsed.
		stackPosition -= CacheManager.getCacheByteSize();
		
		if (stackPosition < 0)
		{
			stackPosition = 0;
		}
		
		Block block;
		Block prevBlock = null;
		int state = this.parserNext();
		
		while (true)
		{
			// State 2, or a state-4 tag named body, ends the chapter.
			if (state == 2 || (state == 4 && EPUBSource.BODY.equals(this.parser.getTag().getName())))
			{
				if (state == 4)
				{
					// The end of the book is taken from the block stack.get() returns, or from the
					// parser position if it returns null; it only lasts if no next chapter opens,
					// because opening one clears fileEnd.
					if (this.stack.get() != null)
					{
						this.endPosition = ((Block)this.stack.get()).endPosition;
					}
					else
					{
						this.endPosition = this.parser.getPosition();
					}
					
					this.fileEnd = true;
				}
				
				// the chapter is over, continue with the next one
				this.parser = this.getParser(this.currentChapter.size + this.globalPositionShift + 1);
				
				// currentChapter.size + shift + 1 is the first position past this chapter's
				// inclusive end, so the next chapter is picked; a null parser means the book has
				// ended.
				if (this.parser == null)
				{
					return null;
				}
				
				state = this.parserNext();
				continue;
			}
			
			if (state == 1)
			{
				String tagName = this.parser.getTag().getName();
				
				for (int i = 0;i < PROCESS_TAGS.length;i++)
				{
					if (PROCESS_TAGS[i].equals(tagName))
					{
						if (this.parser.getPosition() + this.globalPositionShift < stackPosition && this.veryFirstBlock != null)
						{
							break;
						}
						
						// Cleared so that only an image found by this processBlock call gets
						// pushed after its block.
						this.inlineImage = null;
						if (tagName.equals(EPUBSource.IMAGE))
						{
							block = this.precessImageBlock(this.parser.getTag());
						}
						else
						{
							block = this.processBlock();
						}
						
						// veryFirstBlock is only recorded in the first chapter; a block lying
						// before the window is recorded but not stacked.
						if (this.veryFirstBlock == null)
						{
							if (this.globalPositionShift == 0)
							{
								this.veryFirstBlock = block;
							}
							
							if (this.parser.getPosition() + this.globalPositionShift < stackPosition)
							{
								break;
							}
						}
						
						if (block != null)
						{
							this.stack.put(block);
							if (this.inlineImage != null)
							{
								// The inline image goes into the stack right after the text block
								// that ends at it.
								this.stack.put(this.inlineImage);
							}
							
							// Once the parser has passed the target, forward and undefined reads
							// return the block just completed. Backward reads return the block
							// before it, which is null if this was the first block of the call.
							if (this.parser.getPosition() + this.globalPositionShift > readPosition && (direction == Source.DIRECTION_FORWARD || direction == Source.DIRECTION_UNDEFINED))
							{
								return block;
							}
							
							if (this.parser.getPosition() + this.globalPositionShift > readPosition && direction == Source.DIRECTION_BACKWARD)
							{
								return prevBlock;
							}
						
							prevBlock = block;
						}
						
						break;
					}
				}
			}

			state = this.parserNext();
		}
	}
		
	private Block getFromStack(int position, int direction)
	{
		// Backward returns the first block in list order that starts at or before position, and
		// forward scans from the last index for one starting at or after it. Any other direction,
		// or an empty stack, gives null.
		Block block;
		
		if (this.stack == null || this.stack.getObjects().size() == 0)
		{
			block = null;
		}
		else if (direction == Source.DIRECTION_BACKWARD)
		{
			List<Block> blocks = this.stack.getObjects();
			
			for (Iterator<Block> iterator = blocks.iterator();iterator.hasNext();)
			{
				block = iterator.next();
				
				if (block.startPosition <= position)
				{
					return block;
				}
			}
		}
		else if (direction == Source.DIRECTION_FORWARD)
		{
			List<Block> blocks = this.stack.getObjects();
			
			for (int i = blocks.size() - 1;i >= 0;i--)
			{
				block = blocks.get(i);
				
				if (block.startPosition >= position)
				{
					return block;
				}
			}
		}
		
		return null;
	}
		
	/**
	 * This reads one block's inline content until its matching close tag, a br, or an img. An
	 * empty block returns null; an img inside it ends the block, or replaces an empty one.
	 */
	private Block processBlock()
			throws IOException
	{
		String tagName = this.parser.getTag().getName();
		LinesBlock block = new LinesBlock();
		block.setStyleId(this.getStyleId());
				
		int state = this.parserNext();
		List<Word> words = new ArrayList<Word>();
		// The block start is the global parser position after the first inner event has been read.
		int startPosition = this.globalPositionShift + this.parser.getPosition();
		
		block.startPosition = startPosition;
		
		// Whitespace-only text events are skipped until the first real text appears.
		boolean textTaken = false;
		
		while (state != 2)
		{
			int wordStartPosition;
			StringBuffer sb;
			String text;
			char c;
			
			if (state == 4 && this.parser.getTag().getName().equals(tagName))
			{
				if (words.size() == 0)
				{
					return null;
				}
								
				block.endPosition = this.globalPositionShift + this.parser.getPosition();
				block.setWords(words);
				
				return block;
			}
			
			if (state == 1 && EPUBSource.IMAGE.equals(this.parser.getTag().getName()))
			{
				Block image = this.precessImageBlock(this.parser.getTag());
				// Words before an inline image end their own block, and the image follows it.
				if (words.size() == 0)
				{
					return image;
				}
				this.inlineImage = image;
				// When the image has a src, the text block ends one before the image's start, so
				// the two ranges don't overlap.
				block.endPosition = image != null ? image.startPosition - 1 : this.globalPositionShift + this.parser.getPosition();
				block.setWords(words);
				return block;
			}
			
			if (state == 1 && this.parser.getTag().getName().equals("br"))
			{
				if (words.size() == 0)
				{
					return null;
				}
								
				block.endPosition = this.globalPositionShift + this.parser.getPosition();
				block.setWords(words);
				
				return block;
			}
			
			if (state == 5)
			{
				wordStartPosition = startPosition;
				
				text = this.parser.getText();
				
				if ((text == null || "".equals(text.trim())) && textTaken == false)
				{
					state = this.parserNext();
					
					continue; 
				}
				
				textTaken = true;
												
				if (text.trim().length() > 0)
				{
					// Offsets count from startPosition, and pos grows by Utils.getUTFCharSize(c)
					// per char under UTF-8, otherwise by one. For "ab cd" at 100, counting one per
					// char, the space at pos 3 closes "ab" at 100 with length 100+3-100-1 = 2. The
					// next word starts at 103, and the final call closes "cd" there with length
					// 100+5-103 = 2.
					sb = new StringBuffer();
					int pos = 0;
					
					for (int i = 0;i < text.length();i++)
					{
						c = text.charAt(i);
						
						if (this.encoding.equals(this.utf8))
						{
							pos += Utils.getUTFCharSize(c);
						}
						else
						{
							pos++;
						}
						
						if (c == ' ' || c == '\n')
						{
							// Words inside an open a tag carry currentLink.
							sb = (StringBuffer)this.createWord(words, sb, wordStartPosition, startPosition + pos - wordStartPosition - 1, this.tags.contains("a") ? this.currentLink : null);
							
							wordStartPosition = startPosition + pos;
						}
						else if (c == '\t')
						{
							// A tab still advances pos but is left out of the word.
							continue;
						}
						else
						{
							sb.append(c);
						}
					}
					
					this.createWord(words, sb, wordStartPosition, startPosition + pos - wordStartPosition, this.tags.contains("a") ? this.currentLink : null);
				}
			}
			
			state = this.parserNext();
		}
		
		block.endPosition = this.globalPositionShift + this.parser.getPosition();
		block.setWords(words);
		
		return block;
	}
		
	private int parserNext()
			throws IOException
	{
		// Every read inside the body comes through here, so tags mirrors the open elements. A
		// paired state-1 tag whose name doesn't start with ! is appended, and a state-4 tag
		// removes the last entry with its name, so nested tags of the same name unwind innermost
		// first.
		int state = this.parser.next();
		
		if (state == 1)
		{
			String tagName = this.parser.getTag().getName();
			
			if (this.parser.getTag().hasPair && !this.parser.getTag().getName().startsWith("!"))
			{
				this.tags.add(tagName);
			}
			
			if ("a".equals(tagName))
			{
				// Each a tag starts a new Link, whose href comes from the first attribute with a
				// name containing href.
				this.currentLink = new Link();
				
				Set<String> keys = this.parser.getTag().getAttributes().keySet();
				String key;
				
				for (Iterator<String> iterator = keys.iterator();iterator.hasNext();)
				{
					key = iterator.next();
					
					if (key.indexOf("href") != -1)
					{
						this.currentLink.href = this.parser.getTag().getAttributeValue(key);
						break;
					}
				}
			}
		}
		else if (state == 4)
		{
			if (this.tags.size() > 0)
			{
				for (int i = this.tags.size() - 1;i >= 0;i--)
				{
					if (this.tags.get(i).equals(this.parser.getTag().getName()))
					{
						this.tags.remove(i);
						
						break; 
					}
				}
			}
		}
		
		return state;
	}
		
	private int getStyleId()
	{
		// 2 inside a title tag, otherwise 1.
		int style = 1;
		
		if (this.tags.contains("title"))
		{
			style = 2;
		}
		
		return style;
	}
	
	@Override
	protected WordProperties getWordProperties()
	{
		// The flags come from the tags open when a word is closed; cacheWordProperties then
		// returns a stored instance equal to wp if there is one.
		WordProperties wp = new WordProperties();
		
		if (this.tags.contains("b"))
		{
			wp.bold = true;
		}
				
		if (this.tags.contains("i"))
		{
			wp.italic = true;
		}
				
		if (this.tags.contains("strike"))
		{
			wp.strike = true;
		}
				
		if (this.tags.contains("u"))
		{
			wp.underline = true;
		}
				
		if (this.tags.contains("a"))
		{
			wp.link = true;
		}
		
		return super.cacheWordProperties(wp);
	}

	@Override
	public Block getNextBlock(Block block)
	{
		// Forward search starting one past this block's end.
		return this.getBlock(block.endPosition + 1, Source.DIRECTION_FORWARD);
	}

	@Override
	public Block getPrevBlock(Block block)
	{
		// The book's first block has no predecessor; for any other block, step back one position
		// with DIRECTION_BACKWARD so the stack can answer.
		return (this.veryFirstBlock != null && block.equals(this.veryFirstBlock) ? null : this.getBlock(block.startPosition - 1, Source.DIRECTION_BACKWARD));
	}
		
	private Block precessImageBlock(Tag tag)
	{
		// An img without a src yields no block. The range runs from the tag's own position to the
		// parser position after it, both shifted to global, and the image loader is given the
		// block.
		String href = tag.getAttributeValue("src");
		
		if (href == null || "".equals(href))
		{
			return null;
		}
		
		ImageBlock imageBlock = new ImageBlock();
		imageBlock.href = href;
		imageBlock.startPosition = tag.position + this.globalPositionShift;
		imageBlock.endPosition = this.parser.getPosition() + this.globalPositionShift;
		this.imageLoader.extractImage(imageBlock);
		
		return imageBlock;
	}

	@Override
	public void close()
	{
		// Closes the open chapter file, then stops the image loader and drops it.
		if (this.parser != null)
		{
			this.parser.closeFile();
		}
		this.imageLoader.stop();
		this.imageLoader = null;
	}

	@Override
	public String getNoteContent(String id)
	{
		try
		{
			// A failure in the link loader is printed and gives null.
			return this.linkLoader.getNote(id);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			return null;
		}	
	}

	@Override
	public int getSize()
	{
		// Summed once from the chapter sizes and kept in size; stays -1 if meta is null.
		if (this.size < 0 && this.meta != null)
		{
			this.size = 0;
			
			List<EPUBFile> chapters = this.meta.getChapters();
			
			for (EPUBFile file : chapters)
			{
				this.size += file.size;
			}
		}
		
		return this.size;
	}
}
