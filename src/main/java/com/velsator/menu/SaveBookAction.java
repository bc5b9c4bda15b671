/*
 * Action that builds the book's quotes menu through BookMenuFactory.buildQuotesMenu and hands it
 * to the host view's returnToGroup on each run. It writes no data itself.
 */
package com.velsator.menu;

import com.velsator.reader.ReaderView;
import com.velsator.database.entities.Book;
import com.velsator.events.Action;

import java.io.IOException;

/**
 * Shows the book's quote list again on the host view.
 */
final class SaveBookAction implements Action {

    private BookMenuFactory reader;
	private final ReaderView host;

    private final Book book;
    private final Action next;

    SaveBookAction(BookMenuFactory reader, ReaderView host, Book book, Action next) {
        this.reader = reader;
        this.host = host;
        this.book = book;
        this.next = next;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // A new menu is built per run from the same factory, book and next action.
        host.returnToGroup(BookMenuFactory.buildQuotesMenu(reader, host, book, next));

    }
}
