package com.velsator.reader;

import com.velsator.events.Action;

import java.io.IOException;

/**
 * Shows the exit dialog while the menu is open
 */
final class RefreshAction implements Action {

    private ReaderView dest;

    RefreshAction(ReaderView dest) {
        this.dest = dest;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // Ignored when the menu is closed.
        if (dest.menuOpen) {
            dest.showExitDialog();
        }
    }
}
