/*
 * When run, rebuilds the bookmark menu for one book and returns the reader to it.
 */
package com.velsator.menu;

import com.velsator.database.entities.Book;
import com.velsator.database.entities.Bookmark;
import com.velsator.reader.ReaderView;
import com.velsator.events.Action;

import java.io.IOException;

final class ShowMenuCallback implements Action {
    private BookMenuFactory owner;
    private final ReaderView context;
    private final Book book;
    private final Action callback;
    private final Bookmark bookmark;

    /**
     * The constructor takes callback before bookmark, the reverse of the buildBookmarkMenu
     * argument order in run, so callers must pass them in this order.
     */
    ShowMenuCallback(BookMenuFactory owner, ReaderView context, Book sourceItem, Action callback, Bookmark quote) {
        this.owner = owner;
        this.context = context;
        this.book = sourceItem;
        this.callback = callback;
        this.bookmark = quote;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // Calls returnToGroup instead of openGroup; the menu is built fresh at run time, so it
        // reflects the book's current bookmarks.
        this.context.returnToGroup(BookMenuFactory.buildBookmarkMenu(this.owner, this.context, this.book, this.callback, this.bookmark));
    }
}
