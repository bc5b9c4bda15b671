/*
 * Handles plain files read as text: takes the encoding from the settings when the book has none,
 * and treats the whole file as content, from 0 to its length.
 */
package com.velsator.manager.extractors;

import com.velsator.managers.SettingsManager;
import com.velsator.objects.book.Book;

import java.io.File;

public class FileExtractor implements BookExtractor {

	@Override
	public Book extractBook(Book book) throws Exception {
		if (book.getEncoding() == null || "".equals(book.getEncoding())) {
			book.setEncoding(SettingsManager.instance.getSettings().fileEncoding);
		}

		book.setSourcePath(book.sourcePath);
		File ff = new File(book.sourcePath);
		book.size = ff.length();
		book.startPosition = 0;
		book.endPosition = book.size;
		return book;
	}

}
