/*
 * Menu action that swaps the reader controller's current items for the style list, one entry per
 * profile, with the active one toggled.
 */
package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

final class OpenMenuAction implements Action {

    private final ReaderController host;

    OpenMenuAction(final ReaderController host) {
        this.host = host;
    }

    @Override
    public void run() throws IllegalAccessException, InstantiationException {
        host.setItems(RadialMenuItems.styleItems(host));
    }
}
