package com.velsator.source;

import com.velsator.components.Block;
import com.velsator.components.ImageBlock;
import com.velsator.components.LinesBlock;
import com.velsator.components.Word;
import com.velsator.components.WordProperties;
import com.velsator.objects.BookStyle;
import com.velsator.utils.UI;
import com.velsator.utils.xml.Tag;
import com.velsator.utils.xml.XMLParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Class for reading from string source. String should be in XML format.
 * <p>
 * This class works like physical file on disk. When method getBlock is called
 * it read string from given position and returns block from required position.
 * Size of cache for blocks can be selected by changing of class CacheManager.
 * If cache size is less than source it will rereads it from position CacheManager.getCacheByteSize() bytes before.
 * <p>
 * The main method is getBlock.
 * If getBlock cant find block in cache it calls createBlockForPosition
 * to create new block.
 *
 */
public class StringSource extends Source {

	/**
	 * Class constructor.
	 * @param text - string with text in XML format.
	 * @param style - BookStyle that will be used when processing text.
	 * @throws Exception
	 */
	public StringSource(String text, BookStyle style) throws Exception {
		this.style = style;
		this.text = text;
	}

	/** contains last position of book. */
	private int endPosition = -1;
	
	/** BookStyle that will be used when processing text.*/
	private BookStyle style;
	
	/** XMLParser for parsing file */
	private XMLParser parser;
	
	/** Text in XML format*/
	private String text;
	
	/** tag that identifies image in text*/
	private static final String IMAGE = "img";
	
	/** tags that identifies blocks that will be processed*/
	private String[] PROCESS_TAGS = new String[] { "p", "i", "h1", "h2", "h3", "h4", "h5", "a", "div", IMAGE };
	/** tags that identifies blocks that will not be processed*/
	private static String[] SKIP_TAGS = new String[] { "style", "script" };

	/** tags that were open during parsing*/ 
	private List<String> tags;
	
	/** stack for already processed blocks*/ 
	private Stack<Block> stack;
	
	/**
	 * Returns block from position.
	 * @param position - position in text.
	 */
	@Override
	public Block getBlock(int position) {
		// Direction -1 reads forward like 1, but getFromStack looks up only 1 and 2, so the cache
		// is bypassed.
		return getBlock(position, -1);
	}
	
	/**
	 * Returns block from position.
	 * @param position
	 * @param direction - -1 or 1 for forward reading, 2 for backward reading.
	 * @return block or null if it can't be found.
	 */
	private Block getBlock(int position, int direction) {
		Block block = null;

		try {
			if (parser == null) {
				prepareParser();
			}
			
			// -1 stands for the start of the text.
			int readPosition = -1 == position ? 0 : position;
			// The parser only moves forward, so an earlier position forces a fresh parser, and
			// with it an empty tag list and block stack.
			if (readPosition < parser.getPosition()) {
				prepareParser();
			}

			block = getFromStack(readPosition, direction);
			
			if (block == null) {
				block = createBlockForPosition(readPosition, direction);
			}
			
		} catch (Exception e) {
			// Any parse failure ends up as a null block, which callers take to mean no block.
			e.printStackTrace();
		}
		return block;
	}


	/**
	 * Initializes objects that are needed for parsing text in XML format.
	 * @throws Exception
	 */
	private void prepareParser() throws Exception {
		if (parser != null) {
			parser.closeFile();
		}

		tags = new ArrayList<String>();
		// Keeps the last 25 blocks so nearby back and forward steps are served without reparsing.
		stack = new Stack<Block>(25);
		
		parser = new XMLParser(new StringBuffer(text));
	}

	/**
	 * Skip block between tags.
	 * @param tag
	 * @throws IOException
	 */
	private void skipTag(Tag tag) throws IOException {
		int state = parser.next();

		// 2 - end of text, 4 - closing tag
		while (state != 2) {
			// Only a closing tag with the same name ends the skip; reaching end of text (state 2)
			// ends it as well.
			if (state == 4 && tag.getName().equals(parser.getTag().getName())) {
				break;
			}
			state = parser.next();
		}
	}

	/**
	 * Pull new block from source and check it. If block starts
	 * from position we need then return it. Else add it to stack.
	 * 
	 * Note: if new block is added to stack but it is not with 
	 * required position then objects will not be read again
	 * because stack will be checked before.   
	 * 
	 * @param position
	 * @param direction
	 * @return
	 * @throws Exception
	 */
	private Block createBlockForPosition(int position, int direction) throws Exception {
		Block block = null;
		Block prevBlock = null;
		int needPosition = position;

		// With an empty stack, parsing starts up to one cache size before the target so that
		// blocks behind it are cached for backward reads; with a cache of 4096 and target 5000,
		// blocks from 904 on are stored.
		if (!stack.hasElements()) {
			position = position - CacheManager.getCacheByteSize();
			if (position < 0) {
				position = 0;
			}
		}
		
		int state = parserNext();
		while (state != 2) {
			if (state == 1) {
				String tagName = parser.getTag().getName();

				for (int i = 0; i < PROCESS_TAGS.length; i++) {

					if (PROCESS_TAGS[i].equals(tagName)) {
						// Tags before the start point are passed over without building blocks.
						if (parser.getPosition() >= position) {
							if (tagName.equals(IMAGE)) {
								block = precessImageBlock(parser.getTag());
							} else {
								block = processBlock();
							}
							if (block != null) {
								stack.put(block);
								// Forward reads return the first block the parser has passed the
								// target with; backward reads return the block before it, which is
								// null if that first block is the only one.
								if (parser.getPosition() > needPosition && (direction == 1 || direction == -1)) {
									return block;
								} else if (parser.getPosition() > needPosition && direction == 2) {
									return prevBlock;
								}
								prevBlock = block;
							}
						}
						// Stops the tag search once a name matches, whether or not a block was
						// built.
						break;
					}
				}
			}
			state = parserNext();
		}
		return null;
	}
	
	/**
	 * Try to find block using stack.
	 * @param position
	 * @param direction
	 * @return if can't find block method will also return null.
	 */
	private Block getFromStack(int position, int direction) {
		Block block;
		if (direction == 2) {
			List<Block> blocks = stack.getObjects();
			for (int i = 0; i < blocks.size(); i++) {
				block = blocks.get(i);
				// The stack list is newest first, so a backward search takes the newest block
				// starting at or before the position.
				if (block.startPosition <= position) {
					return block;
				}
			}
		} else if (direction == 1) {
			List<Block> blocks = stack.getObjects();
			// A forward search scans oldest first and takes the earliest cached block starting at
			// or after the position.
			for (int i = blocks.size() - 1; i >= 0; i--) {
				block = blocks.get(i);
				if (block.startPosition >= position) {
					return block;
				}
			}
		}
		return null;
	}

	/**
	 * Process block and returns block created from it. Reads until
	 * the tag that opens the block is closed. It process each word in block and
	 * adds words in block. 
	 * @return block.
	 * @throws IOException
	 */
	private Block processBlock() throws IOException {
		String tagName = parser.getTag().getName();

		LinesBlock block = new LinesBlock();
		block.setBookStyle(style);

		int wordStartPosition;
		int state = parserNext();
		List<Word> words = new ArrayList<Word>();
		StringBuffer sb;
		block.startPosition = parser.getPosition();

		boolean textTaken = false;
		
		while (state != 2) {

			if (state == 4 && parser.getTag().getName().equals(tagName)) {
				block.endPosition = parser.getPosition();
				block.setWords(words);
				return block;
			}
			if (state == 5) {
				int textStart = parser.getPosition();
				wordStartPosition = textStart;
				String text = parser.getText();
				// Empty text before any real text is skipped; once text has been taken, an empty
				// string would reach trim and fail if it were null.
				if ((text == null || "".equals(text)) && !textTaken) {
					state = parserNext();
					continue;
				}

				textTaken = true;

				if (text.trim().length() > 0) {
					sb = new StringBuffer();
					char c;

					for (int i = 0; i < text.length(); i++) {
						c = text.charAt(i);

						if (c != ' ' && c != '\n') {
							// wordStartPosition is the position of the word's first char.
							if (sb.length() == 0) wordStartPosition = textStart + i;
							sb.append(c);
						} else {
							sb = createWord(words, sb, wordStartPosition, sb.length());
						}
					}
					// Flushes the last word, since a run need not end with a separator.
					createWord(words, sb, wordStartPosition, sb.length());
				}
			}

			state = parserNext();
		}
		block.endPosition = parser.getPosition();
		block.setWords(words);
		return block;
	}

	/**
	 * Pull next element from parser and skip it if it is element that
	 * is in SKIP_TAGS. Also tracks open tags in the tags list.
	 * @return parser state.
	 * @throws IOException 
	 */
	private int parserNext() throws IOException {
		int state = parser.next();
		
		if (state == 1) {
			String tagName = parser.getTag().getName();
			
			for (int i = 0; i < SKIP_TAGS.length; i++) {
				if (SKIP_TAGS[i].equals(tagName)) {
					// The skipped element has no effect on tags, but its name is still pushed
					// below if it is paired.
					skipTag(parser.getTag());
					break;
				}
			}
			// Names starting with "!" are kept off the open-tag list, so they never change word
			// properties.
			if (parser.getTag().hasPair && !parser.getTag().getName().startsWith("!")) {
				tags.add(tagName);
			}
			return state;
		} else if (state == 4 && tags.size() > 0) {
			// Removes the most recent open tag with the same name; a closing tag with no match
			// leaves the list as it is.
			for (int i = tags.size() - 1; i >= 0; i--) {
				if (tags.get(i).equals(parser.getTag().getName())) {
					tags.remove(i);
					return state;
				}
			}
		}
		return state;
	}

	@Override
	protected WordProperties getWordProperties() {
		WordProperties wp = new WordProperties();

		// Formatting comes from every tag still open around the word, so nesting such as b inside
		// i gives bold italic.
		if (tags.contains("b")) {
			wp.bold = true;
		}
		if (tags.contains("i")) {
			wp.italic = true;
		}
		if (tags.contains("strike")) {
			wp.strike = true;
		}
		if (tags.contains("u")) {
			wp.underline = true;
		}
		if (tags.contains("a")) {
			wp.link = true;
		}
		return cacheWordProperties(wp);
	}

	@Override
	public Block getNextBlock(Block block) {
		Block b = null;
		// endPosition remembers the last block once a forward read past it found nothing, so later
		// calls skip reparsing.
		if (block.endPosition == endPosition) {
			return null;
		}

		b = getBlock(block.endPosition + 1, 1);
		if (b == null) {
			endPosition = block.endPosition;
		}

		return b;
	}

	@Override
	public Block getPrevBlock(Block block) {
		return getBlock(block.startPosition - 1, 2);
	}
	
	@Override
	public void close() {
		if (parser != null) {
			parser.closeFile();
		}
	}

	/**
	 * Method for processing image block.
	 * @param tag
	 * @return created image block or null if cant create block.
	 * @throws Exception
	 */
	private Block precessImageBlock(Tag tag) throws Exception {
		Block block = null;
		String href = tag.getAttributeValue("src");

		if (href != null && !"".equals(href)) {
			block = new ImageBlock();
			((ImageBlock) block).href = href;
			block.startPosition = tag.position;
			block.endPosition = parser.getPosition();

			if (href.startsWith("source:")) {
				((ImageBlock) block).setImage(UI.getImage(Integer.parseInt(href.substring(href.indexOf(":") + 1), 16)));
			}
		}

		return block;
	}

	@Override
	public String getNoteContent(String id) {
		return null;
	}

	@Override
	public int getSize() {
		// Throws if called before any getBlock has created the parser.
		return parser.getSize();
	}
}
