/*
 * Action that loads the feed at the link's href through the catalog builder and opens the result
 * as a new group in view, passing next on to the builder.
 */
package com.velsator.catalog;

import com.velsator.events.Action;
import com.velsator.events.TextRow;
import com.velsator.reader.ReaderView;

import java.io.IOException;

/**
 * Stops the row's loading indicator first, then builds from link.href.
 */
final class LoadMoreAction implements Action {
    private CatalogBuilder builder;
    private final TextRow row;
    private final ReaderView view;
    private final Action next;
    private final FeedLink link;

    LoadMoreAction(CatalogBuilder catalogBuilder, TextRow textRow, ReaderView view2, Action action, FeedLink link2) {
        builder = catalogBuilder;
        row = textRow;
        view = view2;
        next = action;
        link = link2;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        row.setSelected(false);
        // The feed is built before openGroup runs, so an exception from building propagates out of
        // run and no group opens.
        view.openGroup(builder.buildFeedFromUrl(view, next, link.href));
    }
}
