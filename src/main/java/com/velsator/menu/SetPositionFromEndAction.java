/*
 * Action that sets a bookmark 100 positions before the book's end position and opens the book
 * there through BookMenuFactory.readBook.
 */
package com.velsator.menu;

import com.velsator.reader.ReaderView;
import com.velsator.database.entities.Book;
import com.velsator.database.entities.Bookmark;
import com.velsator.epub.EpubException;
import com.velsator.events.Action;

import java.io.IOException;

/**
 * Moves the reading position close to the end of the book.
 */
final class SetPositionFromEndAction implements Action {

    private BookMenuFactory reader;
	private final Book book;
	private final ReaderView host;
    private final Action next;

    SetPositionFromEndAction(BookMenuFactory reader, Book book, ReaderView host, Action next) {
        this.reader = reader;
        this.book = book;
        this.host = host;
        this.next = next;
    }

    @Override
    public final void run() throws EpubException, IOException, IllegalAccessException, InstantiationException {

		Bookmark mark = new Bookmark();
		// The cast applies to endPosition before the subtraction, so an end of 5000 gives position
		// 4900. That is the same point a 100 percent entry in SetPositionByPercentAction reaches.
		mark.position = (int)book.endPosition - 100;

        BookMenuFactory.readBook(host, book, mark, next);
    }
}
