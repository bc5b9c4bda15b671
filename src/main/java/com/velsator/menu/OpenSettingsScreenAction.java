/*
 * Returns the reader screen to the catalog menu built by the stored CatalogMenuBuilder, passing
 * the same screen and onDone, when run.
 */
package com.velsator.menu;

import java.io.IOException;

import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

final class OpenSettingsScreenAction implements Action {

    private final ReaderView navigator;
    private final Action onDone;

    OpenSettingsScreenAction(CatalogMenuBuilder catalogMenuBuilder, ReaderView navigator, Action onDone) {
        this.screenFactory = catalogMenuBuilder;
        this.navigator = navigator;
        this.onDone = onDone;
    }

    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // A fresh menu group is built on each run and handed to returnToGroup rather than reusing
        // an earlier one.
        navigator.returnToGroup(screenFactory.buildCatalogMenu(navigator, onDone));
    }

    private CatalogMenuBuilder screenFactory;
}
