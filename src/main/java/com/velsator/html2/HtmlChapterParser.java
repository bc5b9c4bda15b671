/*
 * Builds layout blocks for one chapter's HTML only when asked, around a character position, so the
 * whole chapter is never laid out at once. findBlock first searches blocks it has already built.
 * If none fits, it drives the tokenizer forward through advance(), building a Paragraph of words
 * or an ImageBlock at each block tag until it passes the position. advance() skips style and
 * script content and keeps a list of tag names that are still open, which currentStyle turns into
 * font flags. Asking for a position before the tokenizer's current point calls reset, which
 * restarts parsing from the beginning. blockAt, nextBlock and previousBlock pass directions -1, 1
 * and 2.
 */
package com.velsator.html2;

import com.velsator.config.BitmapLoader;
import com.velsator.html.HtmlTag;
import com.velsator.html.HtmlTokenizer;
import com.velsator.layout.FontFlags;
import com.velsator.layout.ImageBlock;
import com.velsator.layout.LayoutBlock;
import com.velsator.layout.Paragraph;
import com.velsator.model.BookStyle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*
 * Tokens returned by the tokenizer: 1 start tag, 2 end of input, 4 end tag, 5 text.
 */
public final class HtmlChapterParser extends BookProvider {
	/**
	 * Tag names that start a block in findBlock: "img" becomes an ImageBlock, and every other name
	 * becomes a Paragraph that runs to the matching end tag.
	 */
	private String[] BLOCK_TAGS = new String[]{"p", "i", "h1", "h2", "h3", "h4", "h5", "a", "div", "img"};
	/**
	 * Elements whose whole content advance() consumes, so their text never reaches a paragraph.
	 */
	private static String[] IGNORED_TAGS = new String[]{"style", "script"};
	private String html;
	/**
	 * Blocks built so far, searched before any further parsing; reset replaces it with an empty
	 * RingBuffer created with 25.
	 */
	private RingBuffer paragraph;

	/**
	 * Names of tags opened and not yet closed, oldest first; currentStyle reads it.
	 */
	private List openTags;
	/**
	 * End offset of a block after which nextBlock found nothing, so a repeat call returns null
	 * without parsing again.
	 */
	private int lastFailedOffset = -1;
	/**
	 * Created by reset on the first findBlock; totalLength reads it directly, so a lookup must
	 * have run first.
	 */
	private HtmlTokenizer lexer;
	private BookStyle styles2;
	
	/**
	 * Stores only the HTML and style; the tokenizer, tag list and block buffer are created on the
	 * first lookup.
	 */
	public HtmlChapterParser(String html2, BookStyle styles) {
		this.styles2 = styles;
		this.html = html2;
	}

	/**
	 * Reads one token and keeps openTags in step with it, returning the token code unchanged.
	 */
	private int advance() throws IOException {
		final int token = lexer.advance();
		
		if (token == 1) {
			final String tagName = lexer.readTag().getName();
			
			for (int i = 0; i < IGNORED_TAGS.length; i++) {
				if (IGNORED_TAGS[i].equals(tagName)) {
					// The start tag is held here because readTag() reports a different tag once
					// later tokens are read.
					final HtmlTag tmpTag = lexer.readTag();
					
					int tmpToken;
					// Consumes tokens until end of input or an end tag with the same name as the
					// skipped element.
					do {
						tmpToken = lexer.advance();
				} while (tmpToken != 2
						&& (tmpToken != 4 || !tmpTag
								.getName().equals(lexer.readTag().getName())));

					break;
				}

			}

			// Only opening tags are recorded, and names starting with "!" are left out.
			if (lexer.readTag().open)
			if (!lexer.readTag().getName().startsWith("!")) 
				openTags.add(tagName);

		} else if (4 == token && openTags.size() > 0) {
			// Searching from the newest entry removes the innermost open tag of that name; an end
			// tag with no open match changes nothing.
			for (int i = openTags.size() - 1; i >= 0; i--) {
				if (((String) openTags.get(i)).equals(lexer.readTag().getName())) {
					openTags.remove(i);
					break;
				}
			}
		}

		return token;
	}

	/**
	 * Direction 1 takes a block starting at or after position, 2 takes the block before it, and -1
	 * takes the block that parsing reaches at position. Any exception is printed and gives null.
	 */
	private LayoutBlock findBlock(int position, int direction) {

		int tempToken = -1;
		LayoutBlock result = null;

		try {

			if (lexer == null) reset();
			// -1 means the start of the chapter.
			if(-1 == position) position = 0;
			// Parsing here only moves forward, so an earlier position rebuilds the tokenizer, the
			// buffer and the tag list.
			if (position < lexer.getPosition()) reset();
	
			// look in the already parsed blocks first
			if (direction == 2) {
				final List list = paragraph.toList();
				for (int iNumOfItems = 0; iNumOfItems < list.size(); iNumOfItems++) {
					LayoutBlock layoutBlock = (LayoutBlock) list.get(iNumOfItems);
					if (layoutBlock.startOffset <= position) {
						result = layoutBlock;
						break;
					}
				}

			} else if (direction == 1) {
				final List list = paragraph.toList();
				for (int i = list.size() - 1; i >= 0; i--) {
					LayoutBlock layoutBlock = (LayoutBlock) list.get(i);
					if (layoutBlock.startOffset >= position) {
						result = layoutBlock;
						break;
					}
				}
			}
	
			if (result == null) {
				
				int offset = position;
				// With an empty buffer, blocks from one chunk before the position are built too;
				// for example, position 5000 with a chunk size of 2000 builds from 3000, clamped
				// at 0.
				if (!paragraph.hasItems()) {
					offset -= ChunkSizes.chunkSize();
					if (offset < 0) offset = 0;
				}
	
				do {
					tempToken = advance();
					
					// End of input means nothing lies past this point.
					if (tempToken == 2) {
						result = null;
						break;
					}
					
					if (tempToken == 1) {
						final String name = lexer.readTag().getName();
					
						for (int i = 0; i < BLOCK_TAGS.length; i++) {
							
							if (BLOCK_TAGS[i].equals(name)) {
								// Block tags before offset are read but not built.
								if (lexer.getPosition() >= offset) {
									LayoutBlock layoutBlock = null;
									
									if (name.equals("img")) {
										HtmlTag tagImg = lexer.readTag();
										String imgPath = tagImg.getAttribute("src");
										
										if (imgPath != null && !"".equals(imgPath)) {
											ImageBlock img = new ImageBlock();
											img.imageRef = imgPath;
											// The image spans from the end of its tag to the
											// tokenizer's current position.
											img.startOffset = tagImg.endPosition;
											img.endOffset = lexer.getPosition();
											
											// The text after "source:" is parsed as hex for
											// BitmapLoader; "source:1A" loads 26. A bad number
											// lands in the catch and yields null.
											if (imgPath.startsWith("source:")) {
												final int pos = imgPath.indexOf(":");
												imgPath = imgPath.substring(pos + 1);
												img.setBitmap(BitmapLoader.load(Integer.parseInt(imgPath, 16)));
											}
											
											layoutBlock = img;
										} else layoutBlock = null;
										
									} else {
										// The paragraph closes at the first end tag with this
										// name, even if a same-name element is nested inside.
										final String tagEndName = lexer.readTag().getName();
										final Paragraph foundParagraph = new Paragraph();
										foundParagraph.setStyle(styles2);
										
										// Empty text tokens at the paragraph's start are dropped
										// until one carries text.
										boolean skipSpaces = true;
										int tagToken = advance();
										final List wordsList = new ArrayList();
										// The start offset is the position after the first token
										// inside the element.
										foundParagraph.startOffset = lexer.getPosition();
										
										wordsLoop:
										while (true) {
											if (tagToken == 2) {
												foundParagraph.endOffset = lexer.getPosition();
												foundParagraph.setWords(wordsList);
												break wordsLoop;
											}
											
											if (tagToken == 4) {
												final String tagName1 = lexer.readTag().getName();
												if (tagName1.equals(tagEndName)) {
													foundParagraph.endOffset = lexer
															.getPosition();
													foundParagraph.setWords(wordsList);

													break wordsLoop;
												}
											} else if (tagToken == 5) {
												final int textStart = lexer.getPosition();
												int textPos = textStart;
												String text = lexer.readText();
												
												if (text != null && !"".equals(text) || !skipSpaces) {
													skipSpaces = false;
													
													if (text.trim().length() > 0) {
														StringBuffer sbWord = new StringBuffer();
														
														// Splits only on space and newline. For the text "
														// ab c" read at 100, "ab" is flushed at 101 and "c"
														// at 104.
														for (int ch = 0; ch < text.length(); ch++) {
															final char character = text.charAt(ch);
															
															if (character == ' ' || character == '\n')
																sbWord = flushText(wordsList, sbWord, textPos, sbWord.length());
															else {
																// textPos becomes the chapter position of the word's
																// first character, counted from the position recorded
																// before reading the text.
																if (sbWord.length() == 0) textPos = textStart + ch;
																sbWord.append(character);
															}
														}

														// Flushes the final word, which has no separator
														// after it.
														flushText(wordsList, sbWord, textPos, sbWord.length());
													}
												}
											}
											// Going through advance() here lets inline tags such
											// as b update openTags while the words are collected.
											tagToken = advance();
										}

										layoutBlock = foundParagraph;
									}

									if (layoutBlock != null) {
										// Every built block enters the buffer, including those
										// before the target.
										paragraph.push(layoutBlock);
										// Once parsing passes position, directions 1 and -1 return
										// this block, and direction 2 returns the block built
										// before it, or null if there is none.
										if (lexer.getPosition() > position) {
											
											if (direction == 1 || direction == -1)
												return layoutBlock;
											
											// the block before the one past the position
											if (direction == 2)
												return result;

										}
										
										result = layoutBlock;
									}
								}
								// Only the first matching name in BLOCK_TAGS is handled.
								break;
							}
						}
					}
				} while (true);
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}

	/**
	 * Uses a fresh tokenizer over a new StringBuffer of the HTML, with empty tag and block lists.
	 */
	private void reset() {
		if (lexer != null) lexer.reset();
		
		openTags = new ArrayList();
		paragraph = new RingBuffer(25);

		lexer = new HtmlTokenizer(new StringBuffer(html));
	}

	@Override
	public LayoutBlock blockAt(int position) {
		return findBlock(position, -1);
	}

	@Override
	public LayoutBlock nextBlock(LayoutBlock pageInfo) {
		// Skips a full parse when this block already led to the end of the chapter.
		if (pageInfo.endOffset == lastFailedOffset) return null;
		
		// Searches from one past the block's end.
		final LayoutBlock nextPage = findBlock(pageInfo.endOffset + 1, 1);
		
		if (nextPage == null) lastFailedOffset = pageInfo.endOffset;
		
		return nextPage;
	}

	@Override
	public LayoutBlock previousBlock(LayoutBlock pageInfo) {
		// Searches from one before the block's start for the block ahead of it.
		return findBlock(pageInfo.startOffset - 1, 2);
	}

	@Override
	public int totalLength() {
		return lexer.getTotalLength();
	}

	@Override
	public void close() {
		if (lexer != null) lexer.reset();
	}

	@Override
	protected FontFlags currentStyle() {
		// The flags reflect the tags open at the moment of the call and are passed through
		// internStyle.
		final FontFlags styleFlags = new FontFlags();
		
		if (openTags.contains("b")) styleFlags.bold = true;
		if (openTags.contains("i")) styleFlags.italic = true;
		if (openTags.contains("strike")) styleFlags.strike = true;
		if (openTags.contains("u")) styleFlags.underline = true;
		if (openTags.contains("a")) styleFlags.link = true;

		return internStyle(styleFlags);
	}

	@Override
	public String getNote(String input) {
		// Notes are not supported; this always returns null.
		return null;
	}
}
