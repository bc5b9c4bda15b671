package com.velsator.source;

import com.velsator.components.Block;
import com.velsator.components.EmptyBlock;
import com.velsator.components.LinesBlock;
import com.velsator.components.Word;
import com.velsator.components.WordProperties;
import com.velsator.managers.SettingsManager;
import com.velsator.objects.FileEntity;
import com.velsator.utils.Utils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for reading blocks of text from plain text file.
 *
 */
public class TXTSource extends Source {

	/** Buffer size that used for buffering file*/
	private int BUFFER_SIZE;
	
	/** current position in buffer*/
	private int localPosition = -1;
	
	/** current position in file*/
	private int readPosition;

	/** chars the last read put in the buffer, -1 at the end of the file*/
	private int bufferFill;
	
	/** file for reading*/
	private FileEntity file;
	
	/**stack for already processed blocks*/ 
	private Stack<Block> stack;
	
	/**path to file*/
	private String path;
	
	/**buffer for reading from file*/
	private char[] buffer;

	/** encoding of readed text*/
	private Charset encoding;
	
	/**utf8 encoding*/
	private Charset utf8;

	/**
	 * 
	 * @param path - path to .txt file
	 * @param encoding - encoding of given text
	 * @throws Exception
	 */
	public TXTSource(String path, Charset encoding) throws Exception {
		// The read buffer and the backward read window share the same cache size.
		BUFFER_SIZE = CacheManager.getCacheByteSize();
		utf8 = Charset.forName("utf-8");

		this.path = path;
		if (encoding == null) {
			// A null encoding falls back to the file encoding from the settings.
			this.encoding = SettingsManager.instance.getSettings().fileEncoding;
		} else {
			this.encoding = encoding;
		}
	}

	@Override
	public void close() {
		if (file != null) {
			file.close();
			file = null;
		}
	}

	@Override
	public Block getBlock(int position) {
		return getBlock(position, -1);
	}
	
	/**
	 * Returns block for given position. If given position was not processed
	 * earlier it will be added to stack.
	 * 
	 * @param position
	 * @param direction - -1 or 1 for forward reading, 2 for backward reading.
	 * @return Block
	 */
	public Block getBlock(int position, int direction) {
		Block block = null;
		int needPosition;
		
		if (file == null) {
			prepareFile();
		}

		needPosition = -1 == position && direction != 2 ? 0 : position;
		
		// -1 is mapped to 0 only for forward reads, so backward reads before the start stop
		// here.
		if (needPosition < 0 && direction == 2) {
			return null;
		} else if (needPosition >= file.length() && (direction == 1 || direction == -1)) {
			return null;
		}
		
		block = getFromStack(needPosition, direction);
		
		if (block == null) {
			if (needPosition < readPosition) {
				// The file is read forward only, so an earlier position reopens it at 0, which
				// also clears the stack.
				prepareFile();
			}
			block = createBlockForPosition(needPosition, direction);
		}
	
		return block;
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
	 */
	private Block createBlockForPosition(int position, int direction) {
		Block block = null;
		Block prevBlock = null;
		char c;
		int needPosition = position;
		 
		if (!stack.hasElements()) {
			// Reads start up to one cache size early so that earlier blocks are stacked for
			// backward steps.
			position = position - CacheManager.getCacheByteSize();
			
			if (position < 0) {
				position = 0;
			}
		}
		try {
			// Positions count bytes for UTF-8 and chars otherwise, as word positions do; seek reads
			// chars one by one and never moves back.
			seek(position);
			int startRead = readPosition;
			while (readPosition <= file.length()) {
				startRead = readPosition;
				c = getNextChar();
				
				// A lone newline becomes an EmptyBlock covering that one character.
				if (c == '\n') { //If block is empty (simple empty line)
					block = new EmptyBlock();
					block.startPosition = readPosition - 1;
					block.endPosition = readPosition;
				} else { //else read until end of paragraph
					StringBuffer sb = new StringBuffer();
					boolean endOfParagraph = false;
					while (readPosition <= file.length()) {
						sb.append(c);
						
						// A paragraph ends at a newline only if the last sentence mark was not
						// followed by a letter, so wrapped lines join into one block.
						if (c == '.' || c == '?' || c == '!') {
							endOfParagraph = true;
						}
						
						if (Character.isLetter(c)) {
							endOfParagraph = false;
						}
						
						if (c == '\n' && endOfParagraph) {
							break;
						}
							
						c = getNextChar();
					}
					
					block = createBlock(sb.toString(), startRead);
				}
				if (block != null) {
					stack.put(block);
					// Forward reads return the first block ending after the target; backward reads
					// return the block just before it.
					if (readPosition > needPosition && (direction == 1 || direction == -1)) {
						return block;
					} else if (readPosition > needPosition && direction == 2) {
						return prevBlock;
					}
					prevBlock = block;
				}
			}
		} catch (IOException ex) {
			return null;
		}

		return null;
	}
	
	private void seek(int needPosition) throws IOException {
		// Stops at needPosition, or just past it when that falls inside a multi-byte char.
		while (readPosition < needPosition) {
			getNextChar();
		}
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
				if (block.startPosition <= position) {
					return block;
				}
			}
		} else if (direction == 1) {
			List<Block> blocks = stack.getObjects();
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
	 * Create block from given text and start position of given text in source. 
	 * @param text
	 * @param startPosition
	 * @return
	 * @throws IOException
	 */
	private Block createBlock(String text, int startPosition) throws IOException {
		LinesBlock block = new LinesBlock();
		block.setStyleId(1);

		int wordStartPosition;
		
		List<Word> words = new ArrayList<Word>();
		StringBuffer sb;
		block.startPosition = startPosition;

		if (text.trim().length() > 0) {
			sb = new StringBuffer();
			char c;

			wordStartPosition = startPosition;
			int pos = 0;
			for (int i = 0; i < text.length(); i++) {
				c = text.charAt(i);
				
				// For UTF-8, positions advance by each char's encoded size, as readPosition does.
				if (encoding.equals(utf8)) {
					pos += Utils.getUTFCharSize(c);
				} else {
					pos += 1;
				}
				
				if (c == '\n' || c == '\r') {
					c = ' ';
				}

				if (c == ' ') {
					// The length leaves out the separator; with the word at 10 and the space
					// making pos reach 5 from start 10, the length is 4.
					sb = createWord(words, sb, wordStartPosition, startPosition + pos - wordStartPosition - 1);
					wordStartPosition = startPosition + pos;
				} else if (c != '\t'){
					sb.append(c);
				}
			}
			createWord(words, sb, wordStartPosition, startPosition + pos - wordStartPosition);
		}
		
		// The block ends one before the read position, which means the char just read.
		block.endPosition = readPosition - 1;
		block.setWords(words);
		return block;
	}
	
	@Override
	protected WordProperties getWordProperties() {
		WordProperties wp = new WordProperties();

		return cacheWordProperties(wp);
	}

	/**
	 * Open file and set default values for fields.
	 */
	private void prepareFile() {
		if (file != null) {
			file.close();
		}
		try {
			stack = new Stack<Block>(25);
			file = new FileEntity(path);
			// Any open failure is swallowed, leaving file unopened or null and failing on later
			// use.
			file.openFile(encoding);
			
			//---Values initialization
			localPosition = -1;
			readPosition = 0;
			//----
		} catch (Exception e) {
		}
	}

	@Override
	public Block getNextBlock(Block block) {
		return getBlock(block.endPosition + 1, 1);
	}

	@Override
	public Block getPrevBlock(Block block) {
		return getBlock(block.startPosition - 1, 2);
	}

	@Override
	public String getNoteContent(String id) {
		return null;
	}

	private char getNextChar() throws IOException {
		// Refills once the chars of the last read have been used; past the end of the file each
		// char comes back as zero.
		if (localPosition < 0 || localPosition >= bufferFill) {
			localPosition = 0;
			bufferFill = loadBuffer();
		}
		char c = buffer[localPosition];
		localPosition++;
		readPosition += encoding.equals(utf8) ? Utils.getUTFCharSize(c) : 1;
		return c;
	}

	/**
	 * Read file to buffer
	 * @return result of reading from file.
	 */
	private int loadBuffer() throws IOException {
		buffer = new char[BUFFER_SIZE];
		return file.read(buffer);
	}


	@Override
	public int getSize() {
		return file.length();
	}
}
