/*
 * Contract for filling in a Book from its source file and returning it, possibly the same
 * instance.
 */
package com.velsator.manager.extractors;

import com.velsator.objects.book.Book;

public interface BookExtractor {
	public Book extractBook(Book extractedBook) throws Exception;
}
