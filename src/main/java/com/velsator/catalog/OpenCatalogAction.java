/*
 * Action for a catalog entry row: it deselects the row, wraps the feed in a new Book, and opens
 * the book menu built by CatalogBuilder in view.
 */
package com.velsator.catalog;

import com.velsator.events.Action;
import com.velsator.events.TextRow;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class OpenCatalogAction implements Action {
    private CatalogBuilder builder;
    private final TextRow row;
    private final Feed feed;
    private final ReaderView view;
    private final Action next;

    OpenCatalogAction(CatalogBuilder catalogBuilder, TextRow textRow, Feed feed2, ReaderView view2, Action action) {
        builder = catalogBuilder;
        row = textRow;
        feed = feed2;
        view = view2;
        next = action;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        row.setSelected(false);
        Book book = new Book(feed);
        // The row is stored as the book's progressItem before the menu is built, so the menu
        // receives a book already tied to this row.
        book.progressItem = row;
        view.openGroup(CatalogBuilder.buildBookMenu(view, next, book));
    }
}
