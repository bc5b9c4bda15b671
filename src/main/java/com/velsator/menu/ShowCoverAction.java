/*
 * On each run, the book's bookmark list is built by BookMenuFactory.buildBookmarksMenu from the
 * stored factory, view, book and follow-up action. It is then handed to ReaderView.returnToGroup.
 */
package com.velsator.menu;

import com.velsator.database.entities.Book;
import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

import java.io.IOException;

/**
 * Replaces the current view with the book's bookmark list.
 */
final class ShowCoverAction implements Action {
    /**
     * All four arguments are kept and read again on each run, so the list reflects the book at run
     * time, not at construction.
     */
    ShowCoverAction(BookMenuFactory factory, ReaderView user, Book book,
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
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        user.returnToGroup(BookMenuFactory.buildBookmarksMenu(factory, user, book, next));
    }
}
