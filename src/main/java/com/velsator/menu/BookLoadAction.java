/*
 * An Action that opens a book at a saved quote's position. run wraps quote.position in a new
 * Bookmark and passes it to BookMenuFactory.readBook together with the view, book and follow-up
 * action.
 */
package com.velsator.menu;

import com.velsator.database.entities.Book;
import com.velsator.database.entities.Bookmark;
import com.velsator.database.entities.Quote;
import com.velsator.events.Action;
import com.velsator.epub.EpubException;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class BookLoadAction implements Action {
    private BookMenuFactory factory;

    private final Book book;

    private final Action next;

    private final ReaderView user;

    private final Quote quote;

    BookLoadAction(BookMenuFactory factory, Quote file, ReaderView user,
                   Book book, Action next) {
        this.factory = factory;
        this.quote = file;
        this.user = user;
        this.book = book;
        this.next = next;
    }

    @Override
    public final void run() throws EpubException, IOException,
            IllegalAccessException, InstantiationException {
        // Only position is taken from the quote, and the other Bookmark fields keep their
        // defaults. quote must be non-null when run is called.
        Bookmark bookmark = new Bookmark();
        bookmark.position = quote.position;
        BookMenuFactory.readBook(user, book, bookmark, next);
    }
}
