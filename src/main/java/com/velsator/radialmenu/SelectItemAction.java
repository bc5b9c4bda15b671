package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.model.Profile;
import com.velsator.reader.ReaderController;
import com.velsator.library.StyleManager;

import java.io.IOException;

/**
 * Makes the given style the current one, applies it to the reader, then hides the menu bar;
 * the style manager is updated first so the controller applies the new selection.
 */
final class SelectItemAction implements Action {
    private final Profile item;
    private final ReaderController host;

    SelectItemAction(final Profile item, final ReaderController host) {
        this.item = item;
        this.host = host;
    }

    @Override
    public void run() throws IOException, IllegalAccessException, InstantiationException {
        StyleManager.INSTANCE.activateProfile(this.item);
        host.applyProfile(this.item);
        host.hideMenuBar();
    }
}
