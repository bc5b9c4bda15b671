/*
 * An Action that reopens a book at a given bookmark. It passes the view, book, stored bookmark and
 * follow-up action to the static BookMenuFactory.readBook.
 */
package com.velsator.menu;

import com.velsator.database.entities.Book;
import com.velsator.database.entities.Bookmark;
import com.velsator.events.Action;
import com.velsator.epub.EpubException;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class ReloadBookAction implements Action {
    private BookMenuFactory factory;

    private final Bookmark bookmark;

    private final Book book;

    private final Action next;

    private final ReaderView user;

    ReloadBookAction(BookMenuFactory factory, ReaderView user, Book book,
                     Bookmark bookmark, Action next) {
        this.factory = factory;
        this.user = user;
        this.book = book;
        this.bookmark = bookmark;
        this.next = next;
    }

    /**
     * The static BookMenuFactory.readBook is called here, not openGroup. The stored bookmark is
     * passed unchanged, whereas BookLoadAction builds a fresh one from a quote.
     */
    @Override
    public final void run() throws EpubException, IOException,
            IllegalAccessException, InstantiationException {
        // The static openGroup helper is used, so the factory field is not consulted here.
        BookMenuFactory.readBook(user, book, bookmark, next);
    }
}
