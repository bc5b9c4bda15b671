/*
 * Action that passes the entry's search link, the view and next to the static
 * CatalogBuilder.showSearchPrompt. The builder instance is supplied as that method's first
 * argument, so the prompt can build feeds with it later.
 */
package com.velsator.catalog;

import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

import java.io.IOException;

/**
 * Always opens the entry's searchLink; nextLink is not used here.
 */
final class PageAction implements Action {
    private CatalogBuilder builder;
    private final FeedEntry entry;
    private final ReaderView view;
    private final Action next;

    PageAction(CatalogBuilder catalogBuilder, FeedEntry entry2, ReaderView view2, Action action) {
        builder = catalogBuilder;
        entry = entry2;
        view = view2;
        next = action;
    }

    @Override
    public final void run() throws IOException {
        CatalogBuilder.showSearchPrompt(builder, entry.searchLink, view, next);
    }
}
