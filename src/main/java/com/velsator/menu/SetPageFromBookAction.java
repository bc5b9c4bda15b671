/*
 * Action that builds a bookmark at the book's start position and opens the book there through
 * BookMenuFactory.readBook, carrying the next action along.
 */
package com.velsator.menu;

import com.velsator.reader.ReaderView;
import com.velsator.database.entities.Book;
import com.velsator.database.entities.Bookmark;
import com.velsator.epub.EpubException;
import com.velsator.events.Action;

import java.io.IOException;

/**
 * Moves the reading position to the start position of the book.
 */
final class SetPageFromBookAction implements Action {

    private BookMenuFactory reader;
	private final Book book;
	private final ReaderView host;
    private final Action next;

    SetPageFromBookAction(BookMenuFactory reader, Book book, ReaderView host, Action next) {
        this.reader = reader;
        this.book = book;
        this.host = host;
        this.next = next;
    }

    @Override
    public final void run() throws EpubException, IOException, IllegalAccessException, InstantiationException {

		// A fresh bookmark is made per run, so nothing is shared between runs.
		Bookmark mark = new Bookmark();
		// book.startPosition is narrowed to int for the bookmark; for example, a start of 1200
		// gives position 1200.
		mark.position = (int)book.startPosition;

        BookMenuFactory.readBook(host, book, mark, next);
    }
}
