/*
 * Opens a catalog screen built from a fixed catalog feed address on the reader screen when run.
 * CatalogBuilder turns the feed into a menu group, given the screen and onDone, and openGroup
 * shows it.
 */
package com.velsator.menu;

import java.io.IOException;

import com.velsator.catalog.CatalogBuilder;
import com.velsator.config.Urls;
import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

final class OpenFeedbooksCatalogAction implements Action {

    private final Action onDone;
    private final ReaderView navigator;

    OpenFeedbooksCatalogAction(CatalogMenuBuilder catalogMenuBuilder, ReaderView navigator, Action action) {
        this.screenFactory = catalogMenuBuilder;
        this.navigator = navigator;
        this.onDone = action;
    }

    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // A new CatalogBuilder is made on every run, so each run builds its own feed group.
        navigator.openGroup(new CatalogBuilder(Urls.at("http://www.feedbooks.com/catalog.atom")).buildFeed(navigator, onDone));
    }

    private CatalogMenuBuilder screenFactory;
}
