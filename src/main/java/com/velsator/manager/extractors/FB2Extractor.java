/*
 * Parses an FB2 file in one forward pass of a shared XMLParser, filling in metadata, a bookmark
 * for each section title and a cover. extractBook dispatches the top-level tags: the XML
 * declaration sets the encoding, the description goes to extractDescription and its nested
 * readers, the first body to extractBodyContent, and the first binary to extractCoverImage. Each
 * reader moves the same parser and stops on the closing tag of what it read. The cover relies on
 * coverPageName being read from the description earlier. The body's start and end positions turn
 * bookmark offsets into percentages.
 */
package com.velsator.manager.extractors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.velsator.managers.BookmarkManager;
import com.velsator.managers.DataStore;
import com.velsator.managers.LibraryManager;
import com.velsator.objects.StoreImage;
import com.velsator.objects.book.Author;
import com.velsator.objects.book.Book;
import com.velsator.objects.book.BookSequence;
import com.velsator.objects.book.Bookmark;
import com.velsator.utils.Base64;
import com.velsator.utils.xml.XMLParser;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class FB2Extractor implements BookExtractor {

	/**
	 * Names compared with parser.getTag().getName(); XML names the declaration tag whose encoding
	 * attribute is read.
	 */
	private static String XML = "?xml";
	private static String FB2_TAG_DESCRIPTION = "description";
	private static String FB2_TAG_TITLE_INFO = "title-info";
	private static String FB2_TAG_SRC_TITLE_INFO = "src-title-info";
	private static String FB2_TAG_BOOK_TITLE = "book-title";
	private static String FB2_TAG_GENRE = "genre";
	private static String FB2_TAG_AUTHOR = "author";
	private static String FB2_TAG_FIRST_NAME = "first-name";
	private static String FB2_TAG_MIDDLE_NAME = "middle-name";
	private static String FB2_TAG_LAST_NAME = "last-name";
	private static String FB2_TAG_NICKNAME = "nickname";
	private static String FB2_TAG_HOME_PAGE = "home-page";
	private static String FB2_TAG_EMAIL = "email";
	private static String FB2_TAG_ANNOTATION = "annotation";
	private static String FB2_TAG_KEYWORDS = "keywords";
	private static String FB2_TAG_DATE = "date";
	private static String FB2_TAG_COVERPAGE = "coverpage";
	private static String FB2_TAG_IMAGE = "image";
	private static String FB2_TAG_LANG = "lang";
	private static String FB2_TAG_SRC_LANG = "src-lang";
	private static String FB2_TAG_TRANSLATOR = "translator";
	private static String FB2_TAG_SEQUENCE = "sequence";
	private static String FB2_TAG_BODY = "body";
	private static String FB2_TAG_P = "p";
	private static String FB2_TAG_TITLE = "title";
	private static String FB2_TAG_BINARY = "binary";

	/**
	 * The one cursor over the file; every reader moves it forward and none rewinds it, so each
	 * element is read only once.
	 */
	private XMLParser parser;
	/**
	 * Parser positions of the body start tag and of its closing tag; they bound the span used for
	 * bookmark percentages and are stored on the book.
	 */
	private int startPosition = 0;
	private int endPosition = 0;
	private Book book;

	/**
	 * Size reported by the parser, used as the divisor for progress while the body is read.
	 */
	private int size;

	/**
	 * Cover reference taken from the coverpage's l:href; if the description gives none it stays
	 * null and no cover is extracted.
	 */
	private String coverPageName;

	@Override
	public Book extractBook(Book book) throws Exception {
		// The parser starts with a null encoding; the encoding from the declaration is only
		// recorded on the book.
		parser = new XMLParser(book.sourcePath, null);
		
		this.book = book;
		size = parser.getSize();
		book.size = size;
		book.setSourcePath(book.sourcePath);	
		boolean contentExtracted = false;
		
		List<Bookmark> content = new ArrayList<Bookmark>();
		
		book.setProgress(5);
		
		// Loops until next() returns 2; only events with state 1 are dispatched by tag name.
		int state = parser.next();
		while (state != 2) {
			if (state == 1) {
				if (XML.equals(parser.getTag().getName())) {
					String encoding = parser.getTag().getAttributeValue("encoding");
					// An absent or unknown encoding name makes Charset.forName throw, and the book
					// falls back to UTF-8.
					try {
						String encodingName = Charset.forName(encoding).name();
						book.setEncoding(Charset.forName(encodingName));
					} catch (Exception e) {
						book.setEncoding(Charset.forName("utf-8"));
					}
				}
				if (FB2_TAG_DESCRIPTION.equals(parser.getTag().getName())) {
					extractDescription();
				}
				// Only the first body is read; later body elements are skipped.
				if (FB2_TAG_BODY.equals(parser.getTag().getName()) && !contentExtracted) {
						startPosition = parser.getPosition();
						content = extractBodyContent();
						contentExtracted = true;
				}
				// The loop stops at the first binary element whether or not its id matched the
				// cover, so later binaries are never examined.
				if (FB2_TAG_BINARY.equals(parser.getTag().getName()) && book.getCover() == null) {
					book.setProgress(90);
					book.setCover(extractCoverImage(coverPageName));
					book.setProgress(94);
					break;
				}
			}
			state = parser.next();
		}
		
		// A new book is saved first, so that getId() below gives the id the bookmarks link to.
		DataStore.saveOrUpdateObject(book);
		// Percentages are taken over the body span: with a start of 1000, an end of 11000 and a
		// title at 3500, the bookmark gets 2500 / 10000 * 100 = 25.
		for (int i = 0; i < content.size(); i++) {
			Bookmark bookmark = content.get(i);
			double position = bookmark.positionData - startPosition;
			bookmark.percentagePosition = position / (endPosition - startPosition * 1.0) * 100;
			bookmark.bookId = book.getId();
		}
		book.setProgress(95);
		BookmarkManager.instance.addContent(content);
		book.startPosition = startPosition;
		book.endPosition = endPosition;
		// Saved again so that the start and end positions set just above are stored as well.
		DataStore.saveOrUpdateObject(book);
		book.setProgress(100);
		return book;
	}

	
	/**
	 * Decodes the binary element under the parser when its id is the tail of imageName, for
	 * example imageName "#cover.jpg" and id "cover.jpg". The next event must hold the Base64 text.
	 * Any exception, including a missing id throwing in endsWith, is logged and gives null.
	 */
	private StoreImage extractCoverImage(String imageName) throws IOException {
		try {
			if (imageName != null && !"".equals(imageName)) {
				String id = parser.getTag().getAttributeValue("id");
				if (imageName.endsWith(id)) {
					parser.next();

					String text = parser.getText();

					byte[] data = Base64.decode(text);

					Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length);

					Bitmap cover = LibraryManager.instance.createBookCover(src);
					
					StoreImage storeCover = new StoreImage(cover);
					return storeCover;
				}
			}
		} catch (Exception ex) {
			Log.e("FB2Extractor.extractCoverImage", ex.getLocalizedMessage());
		}
		return null;

	}

	/**
	 * Runs from just after the body start tag to its closing tag, whose position goes into
	 * endPosition. Each title starts a bookmark at the title's position, and the first p after it
	 * becomes the preview. extractTagText reads through the closing title tag, so paragraphs
	 * inside the title are already consumed and that p is the section's first body paragraph.
	 */
	private List<Bookmark> extractBodyContent() throws Exception {
		List<Bookmark> content = new ArrayList<Bookmark>();
		int state = parser.next();
		boolean newBookmark = false;
		Bookmark bookmark = null;
		
		while (state != 2) {
			if (state == 1) {
				if (FB2_TAG_TITLE.equals(parser.getTag().getName())) {					
					// Maps the position onto 10 to 90: at position 5000 with a size of 10000,
					// progress is 5000 * 80 / 10000 + 10 = 50.
					book.setProgress(parser.getPosition() * 80 / size + 10);
					bookmark = new Bookmark();
					bookmark.type = 2;
					bookmark.positionData = parser.getPosition();
					bookmark.name = extractTagText().replace("\n","");
					content.add(bookmark);
					newBookmark = true;
				}
				// newBookmark allows one preview paragraph per title; a p before any title is
				// ignored because the flag starts false.
				if (newBookmark && FB2_TAG_P.equals(parser.getTag().getName())) {
					bookmark.text = buildBookmarkText(extractTagText());
					newBookmark = false;
				}
			}			
			if (state == 4 && FB2_TAG_BODY.equals(parser.getTag().getName())) {
				endPosition = parser.getPosition();
				break;
			}
			state = parser.next();
		}
		book.setProgress(70);
		return content;
	}

	/**
	 * Keeps the text up to the 15th space, or up to the last space if there are fewer. For
	 * example, "one two three" finds spaces at 3 and 7, then none, and returns "one two". Text
	 * with no space after index 0 gives an empty string because resultPos stays 0.
	 */
	private String buildBookmarkText(String extractTagText) {
		int resultPos = 0;
		int tmp = 0;
		final int LINES = 15;
		for (int i = 0; i < LINES; i++) {
			// Searching from resultPos + 1 moves past the space just found.
			tmp = extractTagText.indexOf(" ", resultPos + 1);
			if (-1 == tmp) {
				break;
			}
			resultPos = tmp;
		}
		String name = extractTagText.substring(0, resultPos);
		return name.replace("\n","");
	}

	/**
	 * Called with the parser on the description start tag; it reads events up to the matching
	 * closing tag and passes title-info and src-title-info to their readers.
	 */
	private void extractDescription() throws Exception {
		int state = parser.next();
		while (state != 4 || !FB2_TAG_DESCRIPTION.equals(parser.getTag().getName())) {
			if (state == 1) {
				if (FB2_TAG_TITLE_INFO.equals(parser.getTag().getName())) {
					extractTitleInfo();
				}
				if (FB2_TAG_SRC_TITLE_INFO.equals(parser.getTag().getName())) {
					extractSrcTitleInfo();
				}				
			}
			state = parser.next();
		}
		book.setProgress(10);
	}

	/**
	 * Reads the element under the parser up to its matching closing tag and dispatches each child
	 * start tag whose hasPair is set. The tag-text, author and cover-page readers leave the parser
	 * on that child's closing tag. The later name checks in the same pass then see that closing
	 * tag, whose name matches none of them.
	 */
	private void extractTitleInfo() throws Exception {
		String mainTag = parser.getTag().getName();
		int state = parser.next();

		while (state != 4 || !mainTag.equals(parser.getTag().getName())) {
			if (state == 1 && parser.getTag().hasPair) {
				if (FB2_TAG_GENRE.equals(parser.getTag().getName())) {
					String g = extractGenre();
					// Genre text is resolved to a genre object through LibraryManager.
					book.addGenre(LibraryManager.instance.getGenre(g));
				}
				
				if (FB2_TAG_AUTHOR.equals(parser.getTag().getName())) {
					book.addAuthor(extractAuthor());
				}

				if (FB2_TAG_BOOK_TITLE.equals(parser.getTag().getName())) {
					book.title = extractTagText();
				}

				if (FB2_TAG_ANNOTATION.equals(parser.getTag().getName())) {
					book.getExtended().annotation = extractTagText();
				}

				if (FB2_TAG_KEYWORDS.equals(parser.getTag().getName())) {
					book.getExtended().keywords = extractTagText();
				}

				if (FB2_TAG_DATE.equals(parser.getTag().getName())) {
					book.getExtended().date = extractDate();
				}
				
				if (FB2_TAG_COVERPAGE.equals(parser.getTag().getName())) {
					extractCoverPage();
				}
				
				if (FB2_TAG_LANG.equals(parser.getTag().getName())) {
					book.lang = extractTagText();
				}
				
				if (FB2_TAG_SRC_LANG.equals(parser.getTag().getName())) {
					book.getExtended().srcLang = extractTagText();
				}
				
				if (FB2_TAG_TRANSLATOR.equals(parser.getTag().getName())) {
					book.getExtended().translators.add(extractAuthor());
				}
				
				if (FB2_TAG_SEQUENCE.equals(parser.getTag().getName())) {
					book.getExtended().sequences.add(extractSequence());
				}
			}
			state = parser.next();
		}
	}

	/**
	 * From src-title-info only the book title is kept, as the original title.
	 */
	private void extractSrcTitleInfo() throws Exception {
		String mainTag = parser.getTag().getName();
		int state = parser.next();
		
		while (state != 4 || !mainTag.equals(parser.getTag().getName())) {
			if (state == 1 && FB2_TAG_BOOK_TITLE.equals(parser.getTag().getName())) {
				book.getExtended().originalTitle = extractTagText();
			}
			state = parser.next();
		}
	}

	
	private String extractGenre() throws IOException {
		return extractTagText();
	}

	/**
	 * Reads the name and number attributes of the current tag without moving the parser.
	 */
	private BookSequence extractSequence() throws IOException {
		BookSequence sequence =new BookSequence();
		sequence.setName(parser.getTag().getAttributeValue("name"));
		sequence.setNumber(parser.getTag().getAttributeValue("number"));
		return sequence;
	}
	
	/**
	 * Stops at the first image that has an l:href and leaves the parser on that image tag; the
	 * caller's loop then continues past the closing coverpage tag.
	 */
	private void extractCoverPage() throws IOException {
		String mainTag = parser.getTag().getName();
		int state = parser.next();
		while (state != 4 || !mainTag.equals(parser.getTag().getName())) {
			if (state == 1 && FB2_TAG_IMAGE.equals(parser.getTag().getName())) {
				coverPageName = parser.getTag().getAttributeValue("l:href");
				if (coverPageName != null) return;
			}
			state = parser.next();
		}
	}

	/**
	 * Looks only at the single event right after the date tag and returns its text when that event
	 * is 5, the state on which the other readers take text; otherwise it returns null.
	 */
	private String extractDate() throws IOException {
		return parser.next() == 5 ? parser.getText() : null;
	}

	/**
	 * Collects the first, middle, last and nick names from the children of the element it starts
	 * on, used for both authors and translators, and ends on that element's closing tag.
	 */
	private Author extractAuthor() throws IOException {
		String mainTag = parser.getTag().getName();
		int state = parser.next();
		Author author = new Author();
		
		while (state != 4 || !mainTag.equals(parser.getTag().getName())) {
			if (state == 1 && parser.getTag().hasPair) {
				if (FB2_TAG_FIRST_NAME.equals(parser.getTag().getName())) {
					author.setFirstName(extractTagText());
				}
				if (FB2_TAG_MIDDLE_NAME.equals(parser.getTag().getName())) {
					author.setMiddleName(extractTagText());
				}
				if (FB2_TAG_LAST_NAME.equals(parser.getTag().getName())) {
					author.setLastName(extractTagText());
				}
				if (FB2_TAG_NICKNAME.equals(parser.getTag().getName())) {
					author.setNickName(extractTagText());
				}
				if (FB2_TAG_HOME_PAGE.equals(parser.getTag().getName())) {
				}

				if (FB2_TAG_EMAIL.equals(parser.getTag().getName())) {
				}
			}
			state = parser.next();
		}
		
		return author;
	}
	
	/**
	 * Joins every text event up to the matching closing tag with single spaces, skipping empty and
	 * lone-newline pieces, then trims: "Hello", "\n", "world" give "Hello world". A tag without
	 * hasPair, or any exception, gives an empty string.
	 */
	private String extractTagText() {
		String result = "";
		try {
			if (parser.getTag().hasPair) {
				String tagName = parser.getTag().getName();
				StringBuffer val = new StringBuffer();
				int state = parser.next();
				while (state != 4 || !tagName.equals(parser.getTag().getName())) {
					if (state == 5) {
						String text = parser.getText();
						if (!"".equals(text) && !"\n".equals(text)) {
							val.append(text + " ");
						}
					}
					state = parser.next();
				}
				
				result = val.toString().trim();
			}
		} catch (Exception ex) {
			Log.e("FB2Extractor.extractTagText", ex.getLocalizedMessage());
		}
		return result;
	}

}
