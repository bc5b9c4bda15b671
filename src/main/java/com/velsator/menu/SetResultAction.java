/*
 * An Action that builds the quote menu for a book and a given Quote with
 * BookMenuFactory.buildQuoteMenu, and shows it through ReaderView.returnToGroup.
 */
package com.velsator.menu;

import com.velsator.database.entities.Book;
import com.velsator.database.entities.Quote;
import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class SetResultAction implements Action {
    SetResultAction(BookMenuFactory factory, ReaderView user, Book book,
                    Action next, Quote file) {
        this.factory = factory;
        this.user = user;
        this.book = book;
        this.next = next;
        this.quote = file;
    }

    private BookMenuFactory factory;

    private final ReaderView user;

    private final Book book;

    private final Action next;

    private final Quote quote;

    @Override
    public final void run() throws IOException, IllegalAccessException,
            InstantiationException {
        // The menu is built anew on every run. It is shown with returnToGroup, like
        // ShowCoverAction and ShowListAction, while ShowBookAction uses openGroup.
        user.returnToGroup(
                BookMenuFactory.buildQuoteMenu(factory, user, book, next, quote));
    }
}
