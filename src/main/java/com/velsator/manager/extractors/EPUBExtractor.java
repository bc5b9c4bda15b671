/*
 * Imports an EPUB book: it reads the metadata, saves the book, and builds a table-of-contents
 * bookmark for each chapter that has text. It then adds the author, annotation, language and an
 * optional cover. extractBook saves the book before the bookmarks from extractContent get its id
 * and go to BookmarkManager. extractContent reads the chapters in order and keeps a running offset
 * that grows by each chapter's size. Progress rises from 10 to 100 along the way.
 */
package com.velsator.manager.extractors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velsator.managers.BookmarkManager;
import com.velsator.managers.DataStore;
import com.velsator.managers.LibraryManager;
import com.velsator.objects.FileEntity;
import com.velsator.objects.StoreImage;
import com.velsator.objects.book.Author;
import com.velsator.objects.book.Book;
import com.velsator.objects.book.Bookmark;
import com.velsator.source.epub.EPUBFile;
import com.velsator.source.epub.EPUBMetadata;
import com.velsator.utils.xml.XMLParser;

import java.util.ArrayList;
import java.util.List;

public class EPUBExtractor implements BookExtractor {

	@Override
	public Book extractBook(Book book) throws Exception {
		book.setProgress(10);
		EPUBMetadata metadata = new EPUBMetadata(book.sourcePath);		
		book.setProgress(20);
		
		book.size = metadata.fileSize;
		book.startPosition = 0;
		// The content range covers the whole extracted text, so bookmark percentages are taken
		// against contentSize.
		book.endPosition = metadata.contentSize;
		book.title = metadata.title;
		book.setEncoding(metadata.encoding);
		
		// Saved before the bookmarks are linked, so that getId() below returns the id they refer
		// to.
		DataStore.saveOrUpdateObject(book);
		
		List<Bookmark> content = extractContent(book, metadata);
		for (int i = 0; i < content.size(); i++) {
			content.get(i).bookId = book.getId();
		}
		book.setStatus(80);
		BookmarkManager.instance.addContent(content);

		Author author = new Author();
		// The whole author string goes into the first name; it is not split.
		author.setFirstName(metadata.author);
		book.addAuthor(author);
		book.getExtended().annotation = metadata.description;
		book.getExtended().srcLang = metadata.lang;
		
		book.setStatus(90);

		EPUBFile coverFile = metadata.cover;
		if (coverFile != null) {
			FileEntity coverEntity = new FileEntity(coverFile.path);
			Bitmap src = BitmapFactory.decodeStream(coverEntity.getInputStream());
			
			Bitmap cover = LibraryManager.instance.createBookCover(src);
			StoreImage storeCover = new StoreImage(cover);
			book.setCover(storeCover);
		}
		book.setStatus(100);
		
		return book;
	}

	private List<Bookmark> extractContent(Book book, EPUBMetadata metadata) throws Exception {
		List<Bookmark> content = new ArrayList<Bookmark>();
		
		List<EPUBFile> chapters = metadata.getChapters();
		int startPosition = 0;
		// The 60 progress points for chapters are split evenly: with 4 chapters each one adds 15,
		// giving 45, 60, 75 and 90.
		float progressAtom = 60f / chapters.size();
		float progress = 0;
		for (EPUBFile chapter : chapters) {
			XMLParser xmlParser = new XMLParser(chapter.path, metadata.encoding);

			// first non-blank text is the chapter title, the second one its preview text
			int state = xmlParser.next();
			String name = null;
			String text = null;
			// Reads until the title and the preview are found or next() returns 2; only events
			// with state 5 give text.
			while (state != 2) {
				if (state == 5) {
					String elementText = xmlParser.getText();
					if (elementText.trim().length() > 0) {
						if (name != null) {
							text = elementText;
							break;
						}
						name = elementText;
					}
				}
				state = xmlParser.next();
			}
			// A chapter with no non-blank text gets no bookmark.
			if (name != null) {
				Bookmark bookmark = new Bookmark();
				bookmark.type = 2;
				bookmark.positionData = startPosition;
				// Adding 0.0 forces floating-point division: a chapter starting at 2500 with a
				// contentSize of 10000 gets 25.0.
				bookmark.percentagePosition = startPosition / (0.0 + metadata.contentSize) * 100; 				
				bookmark.name = processText(name);
				if (text != null) {
					// The preview keeps at most the first 100 characters.
					bookmark.text = processText(text.substring(0, text.length() < 100 ? text.length() : 100));
				}
				content.add(bookmark);
			}
			// Every chapter counts in later positions, also one with no text.
			startPosition += chapter.size;
			
			progress += progressAtom;
			book.setProgress((int)(30 + progress));
		}
		return content;
	}

	/**
	 * Turns line breaks and tabs into spaces, then replaces each pair of spaces with one: "a\n\tb"
	 * becomes "a  b" and then "a b". Longer runs of spaces are only halved.
	 */
	private String processText(String name) {
		return name.replace("\n", " ").replace("\t", " ").replace("\r", " ").replace("  ", " ");
	}

}
