/*
 * Action that opens, on the host view, the quote menu that BookMenuFactory.buildQuoteMenu builds
 * for one book and quote.
 */
package com.velsator.menu;

import com.velsator.reader.ReaderView;
import com.velsator.database.entities.Book;
import com.velsator.database.entities.Quote;
import com.velsator.events.Action;

import java.io.IOException;

/**
 * Opens the given book in the host view.
 */
final class ReadBookAction implements Action {

    private BookMenuFactory reader;
	private final ReaderView host;

    private final Book book;
    private final Action next;
    private final Quote quote;

    ReadBookAction(BookMenuFactory reader, ReaderView host, Book book, Action next, Quote options) {
        this.reader = reader;
        this.host = host;
        this.book = book;
        this.next = next;
        // The constructor's options argument is stored as the quote that is later given to the
        // menu builder.
        this.quote = options;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // The menu is built on each run and opened with openGroup, where the other book actions
        // use updateGroup or returnToGroup.
        host.openGroup(BookMenuFactory.buildQuoteMenu(reader, host, book, next, quote));

    }
}
