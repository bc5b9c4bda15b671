/*
 * Reads a single FB2 file as text and image blocks, addressed by parser positions within the file.
 * getBlock looks in a stack of parsed blocks first; otherwise it parses forward from where the
 * parser stands. When the target lies behind the parser, it reopens the file from the start, which
 * also empties the stack and the tag list. parserNext keeps the open-tag list tags in step with
 * the XML, and processBlock, getStyleId and getWordProperties read it, so every read inside the
 * body must go through parserNext.
 */
package com.velsator.source;

import com.velsator.components.Block;
import com.velsator.components.ImageBlock;
import com.velsator.components.LinesBlock;
import com.velsator.components.Link;
import com.velsator.components.Word;
import com.velsator.components.WordProperties;
import com.velsator.objects.FileEntity;
import com.velsator.source.imageloader.FB2ImageLoader;
import com.velsator.source.links.FB2LinkLoader;
import com.velsator.utils.Utils;
import com.velsator.utils.xml.Tag;
import com.velsator.utils.xml.XMLParser;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FB2Source extends Source
{
	private static final String IMAGE = "image";
	private static String BODY = "body";
	/**
	 * Opening tags with these names start a block, and an image one becomes an image block.
	 */
	private String[] PROCESS_TAGS = { "p", "v", "title", "subtitle", "text-author", "image" };
	private String path;
	private Stack<Block> stack;
	private FB2ImageLoader imageLoader;
	private FB2LinkLoader linkLoader;
	private Link currentLink;
	private XMLParser parser;
	private List<String> tags;
	/**
	 * The first non-null block processed since construction; a reopened parser doesn't reset it,
	 * and getPrevBlock returns null for it.
	 */
	private Block veryFirstBlock;
	private Charset encoding;
	private Charset utf8 = Charset.forName("utf-8");
	private boolean fileEnd;
	private int endPosition;
	
	public FB2Source(String path, Charset encoding)
			throws Exception
	{
		this.path = path;
		this.imageLoader = new FB2ImageLoader(path);
		// The link loader gets the encoding as passed, which may be null; only this class falls
		// back to the encoding FileEntity reports.
		this.linkLoader = new FB2LinkLoader(path, encoding);
		
		if (encoding == null)
		{
			this.encoding = new FileEntity(path).openFile(null).getEncoding();
		}
		else
		{
			this.encoding = encoding;
		}
	}
	
	@Override
	public Block getBlock(int position)
			throws Exception
	{
		return this.getBlock(position, Source.DIRECTION_UNDEFINED);
	}
	
	private Block getBlock(int position, int direction)
			throws Exception
	{
		if (this.parser == null)
		{
			// The parser is opened on the first request.
			this.prepareParser();
		}

		int readPosition;
		
		if ( -1 == position)
		{
			// -1 means wherever the parser now stands.
			readPosition = this.parser.getPosition();
		}
		else
		{
			readPosition = position;
		}
		
		Block block = this.getFromStack(readPosition, direction);
		
		if (block == null)
		{
			int position2 = this.parser.getPosition();
			
			if (this.fileEnd && readPosition >= this.endPosition)
			{
				block = null;
			}
			else
			{
				// The parser only moves forward, so a target behind it means reopening from the
				// start of the file.
				if (readPosition < position2)
				{
					this.prepareParser();
				}
				
				block = this.createBlockForPosition(readPosition, direction);
			}
		}

		return block;
	}
	
	private void prepareParser()
			throws Exception
	{
		if (this.parser != null)
		{
			this.parser.closeFile();
		}
		
		this.tags = new ArrayList<String>();
		// The stack is replaced along with the parser, so blocks cached in the earlier pass are
		// dropped.
		this.stack = new Stack<Block>(25);
		this.parser = new XMLParser(this.path, this.encoding);
		this.scrollToBody();
		this.fileEnd = false;
	}
	
	private void scrollToBody()
			throws IOException
	{
		int state = this.parser.next();
		
		while (state != 2)
		{
			if (state == 1 && FB2Source.BODY.equals(this.parser.getTag().getName()))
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

		// With an empty stack, blocks are only kept from one cache window before the target,
		// clamped at 0, so blocks just before it end up in the stack too; at the default size a
		// target of 100000 skips tags read before 40000.
		if (!this.stack.hasElements())
		{
			readPosition -= CacheManager.getCacheByteSize();
						
			if (readPosition < 0)
			{
				readPosition = 0;
			}
		}
		
		Block block;
		Block prevBlock = null;
		int state = this.parserNext();
		
		while (state != 2)
		{
			// A state-4 body tag ends the book; endPosition and fileEnd then let later requests
			// past it return null without parsing.
			if (state == 4 && FB2Source.BODY.equals(this.parser.getTag().getName()))
			{
				if (this.stack.get() != null)
				{
					this.endPosition = ((Block)this.stack.get()).endPosition;
				}
				else
				{
					this.endPosition = this.parser.getPosition();
				}
				
				this.fileEnd = true;
				
				return null;
			}
			
			if (state == 1)
			{
				String tagName = this.parser.getTag().getName();
				
				for (int i = 0;i < PROCESS_TAGS.length;i++)
				{
					if (PROCESS_TAGS[i].equals(tagName))
					{
						if (this.parser.getPosition() < readPosition && this.veryFirstBlock != null)
						{
							break; 
						}
						
						if (tagName.equals(FB2Source.IMAGE))
						{
							block = this.precessImageBlock(this.parser.getTag());
						}
						else
						{
							block = this.processBlock();
						}
						
						// The first block ever processed is recorded even when it lies before the
						// window, but it is then not stacked.
						if (this.veryFirstBlock == null)
						{
							this.veryFirstBlock = block;
							
							if (this.parser.getPosition() < readPosition)
							{
								break; 
							}
						}
						
						if (block != null)
						{
							this.stack.put(block);
							
							// The return test uses the original position, not the widened
							// readPosition. Forward and undefined reads get the block that carried
							// the parser past it, and backward reads get the one before, which is
							// null if none came earlier in this call.
							if (this.parser.getPosition() > position && (direction == Source.DIRECTION_FORWARD || direction == Source.DIRECTION_UNDEFINED))
							{
								return block;
							}
							
							if (this.parser.getPosition() > position && direction == Source.DIRECTION_BACKWARD)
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
		
		return null;
	}
	
	private Block precessImageBlock(Tag tag)
	{
		// The first attribute whose name contains href is used, so prefixed forms match too; with
		// none, no block is made. Positions are the tag's own position and the parser position
		// after it.
		Map<String, String> attributes = tag.getAttributes();
		Set<String> keys = attributes.keySet();
		String href = "";
		
		for (String key : keys)
		{
			if (key.toString().indexOf("href") != -1)
			{
				href = tag.getAttributeValue(key.toString());
				
				break;
			}
		}
				
		if ("".equals(href))
		{
			return null;
		}
		
		ImageBlock imageBlock = new ImageBlock();
		imageBlock.href = href;
		imageBlock.startPosition = tag.position;
		imageBlock.endPosition = this.parser.getPosition();
		this.imageLoader.extractImage(imageBlock);
		
		return imageBlock;
	}
	
	private Block getFromStack(int position, int direction)
	{
		// Backward returns the first block in list order starting at or before position, and
		// forward scans from the last index for one starting at or after it. DIRECTION_UNDEFINED
		// always gives null, so getBlock(position) always parses; the stack must already exist
		// from prepareParser.
		if (direction == Source.DIRECTION_BACKWARD)
		{
			List<Block> blocks = this.stack.getObjects();
			Block block;
			
			for (int i = 0;i < blocks.size();i++)
			{
				block = blocks.get(i);
				
				if (block.startPosition <= position)
				{
					return block;
				}
			}
		}
		else if (direction == Source.DIRECTION_FORWARD)
		{
			List<Block> blocks = this.stack.getObjects();
			Block block;
			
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
	
	private Block processBlock()
			throws IOException
	{
		String tagName = this.parser.getTag().getName();
		LinesBlock block = new LinesBlock();
		block.setStyleId(this.getStyleId());
				
		int state = this.parserNext();
		List<Word> words = new ArrayList<Word>();
		// Both the block start and the word offsets are based on the parser position after the
		// first inner event.
		block.startPosition = this.parser.getPosition();
		
		boolean textTaken = false;
		
		int startPosition = this.parser.getPosition();
		
		while (state != 2)
		{
			if (state == 4 && this.parser.getTag().getName().equals(tagName))
			{
				if (words.size() == 0)
				{
					return null;
				}
				else
				{
					block.endPosition = this.parser.getPosition();
					block.setWords(words);
				}
				
				return block;
			}
			
			if (state == 5)
			{
				int wordStartPosition = startPosition;
				
				String text = this.parser.getText();
				
				// Whitespace-only text events are skipped until the first real text appears.
				if ((text == null || "".equals(text.trim())) && textTaken == false)
				{
					state = this.parserNext();
					
					continue; 
				}
				
				textTaken = true;
												
				if (text.trim().length() > 0)
				{
					// pos counts chars, each weighted by Utils.getUTFCharSize under UTF-8. For "a
					// b" at 50, counting one per char, "a" closes at 50 with length 50+2-50-1 = 1,
					// and "b" starts at 52 and closes with length 50+3-52 = 1. Tabs stay in words
					// like any other char.
					StringBuffer sb = new StringBuffer();
					int pos = 0;
					
					for (int i = 0;i < text.length();i++)
					{
						char c = text.charAt(i);
						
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
							sb = (StringBuffer)this.createWord(words, sb, wordStartPosition, startPosition + pos - wordStartPosition - 1, (this.tags.contains("a") ? this.currentLink : null));
							
							wordStartPosition = startPosition + pos;
						}
						else
						{
							sb.append(c);
						}
					}
					
					this.createWord(words, sb, wordStartPosition, startPosition + pos - wordStartPosition, (this.tags.contains("a") ? this.currentLink : null));
				}
			}
			
			state = this.parserNext();
		}
		
		block.endPosition = this.parser.getPosition();
		block.setWords(words);
		
		return block;
	}

	private int parserNext()
			throws IOException
	{
		// A paired state-1 tag is appended to tags, and a state-4 tag removes its last same-named
		// entry. An a tag gets a new Link: every attribute containing href sets href, so the last
		// one wins, and a type attribute whose value isn't note, ignoring case, sets type to 2.
		int state = this.parser.next();
		
		if (state == 1)
		{
			String tagName = this.parser.getTag().getName();
			
			if (this.parser.getTag().hasPair)
			{
				this.tags.add(tagName);
			}
			
			if ("a".equals(tagName))
			{
				this.currentLink = new Link();
				
				Set<String> keys = this.parser.getTag().getAttributes().keySet();
				
				for (String key : keys)
				{
					if (key.indexOf("href") != -1)
					{
						this.currentLink.href = this.parser.getTag().getAttributeValue(key);
					}
					else if (key.indexOf("type") != -1 && !("note".equals(this.parser.getTag().getAttributeValue(key).toLowerCase())))
					{
						this.currentLink.type = 2;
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
		// Checked in order: title or subtitle (2) wins over name-author or poem (4), which wins
		// over cite, annotation or epigraph (3); otherwise 1.
		int style = 1;
		
		if (this.tags.contains("title") || this.tags.contains("subtitle"))
		{
			style = 2;
		}
		else if (this.tags.contains("name-author") || this.tags.contains("poem"))
		{
			style = 4;
		}
		else if (this.tags.contains("cite") || this.tags.contains("annotation") || this.tags.contains("epigraph"))
		{
			style = 3;
		}
		
		return style;
	}
	
	@Override
	protected WordProperties getWordProperties()
	{
		// The flags come from the tags open when a word is closed, then go through
		// cacheWordProperties to share equal instances.
		WordProperties wp = new WordProperties();
		
		if (this.tags.contains("strong"))
		{
			wp.bold = true;
		}
				
		if (this.tags.contains("emphasis"))
		{
			wp.italic = true;
		}
				
		if (this.tags.contains("strikethrough"))
		{
			wp.strike = true;
		}
				
		if (this.tags.contains("sub"))
		{
			wp.sub = true;
		}
				
		if (this.tags.contains("sup"))
		{
			wp.sup = true;
		}
				
		if (this.tags.contains("a"))
		{
			wp.link = true;
		}
				
		return super.cacheWordProperties(wp);
	}
	
	@Override
	public Block getNextBlock(Block block)
			throws Exception
	{
		return this.getBlock(block.endPosition + 1, Source.DIRECTION_FORWARD);
	}

	@Override
	public Block getPrevBlock(Block block)
			throws Exception
	{
		// The block is compared with equals against veryFirstBlock, and the first block has no
		// predecessor.
		return (block.equals(this.veryFirstBlock) ? null : this.getBlock(block.startPosition - 1, Source.DIRECTION_BACKWARD));
	}

	@Override
	public void close()
	{
		// Closes the file, then stops the image loader and drops it.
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
		// Reads the size from the parser, so a getBlock call must have opened it first.
		return this.parser.getSize();
	}
}
