/*
 * An Action that builds the book's content menu each time it runs, using the static
 * BookMenuFactory.buildContentMenu with the stored factory, view, book and follow-up action. It
 * passes the result to ReaderView.updateGroup.
 */
package com.velsator.menu;

import com.velsator.database.entities.Book;
import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class ApplySettingsAction implements Action {
    ApplySettingsAction(BookMenuFactory factory, ReaderView user, Book book,
                        Action next) {
        this.factory = factory;
        this.user = user;
        this.book = book;
        this.next = next;
    }

    private BookMenuFactory factory;

    private final Book book;

    private final Action next;

    private final ReaderView user;

    @Override
    public final void run() throws IOException, IllegalAccessException,
            InstantiationException {
        user.updateGroup(BookMenuFactory.buildContentMenu(factory, user, book, next));
    }
}
