/*
 * Action that refreshes a book's rating, download count and comment count from DocumentParser by
 * globalId, then opens the book's menu in view.
 */
package com.velsator.catalog;

import com.velsator.events.Action;
import com.velsator.library.DocumentParser;
import com.velsator.menu.MenuBuilder;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class RefreshFeedAction implements Action {
    private final Book book;
    private final ReaderView view;
    private final Action next;

    RefreshFeedAction(Book book2, ReaderView view2, Action action) {
        book = book2;
        view = view2;
        next = action;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        Book book2 = DocumentParser.instance.loadBookInfo(book.globalId);
        // When no info is found, the book keeps its current counts and the menu still opens.
        if (book2 != null) {
            book.rate = book2.rate;
            book.downloads = book2.downloads;
            book.comments = book2.comments;
        }
        // The menu receives a new database Book built from the updated catalog book, along with
        // the catalog book itself.
        view.openGroup(new MenuBuilder().buildMenu(view, new com.velsator.database.entities.Book(book), book, next));
    }
}
