/*
 * Action that builds the feed at a fixed URL through the catalog builder and shows it in view with
 * returnToGroup, while the other feed actions here use openGroup.
 */
package com.velsator.catalog;

import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class SearchAction implements Action {
    private CatalogBuilder builder;
    private final ReaderView view;
    private final Action next;
    private final String url;

    SearchAction(CatalogBuilder catalogBuilder, ReaderView view2, Action action, String url2) {
        builder = catalogBuilder;
        view = view2;
        next = action;
        url = url2;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        view.returnToGroup(builder.buildFeedFromUrl(view, next, url));
    }
}
