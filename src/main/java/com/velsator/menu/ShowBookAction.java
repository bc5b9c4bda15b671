/*
 * An Action that builds the menu for one bookmark of a book through
 * BookMenuFactory.buildBookmarkMenu and opens it with ReaderView.openGroup.
 */
package com.velsator.menu;

import com.velsator.database.entities.Book;
import com.velsator.database.entities.Bookmark;
import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class ShowBookAction implements Action {
    /**
     * The last parameter is stored as bookmark and passed unchanged to buildBookmarkMenu, together
     * with next as the follow-up action.
     */
    ShowBookAction(BookMenuFactory factory, ReaderView user, Book book,
                   Action next, Bookmark cover) {
        this.factory = factory;
        this.user = user;
        this.book = book;
        this.next = next;
        this.bookmark = cover;
    }

    private BookMenuFactory factory;

    private final Action next;

    private final Bookmark bookmark;

    private final Book book;

    private final ReaderView user;

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        user.openGroup(BookMenuFactory.buildBookmarkMenu(factory, user, book, next, bookmark));
    }
}
