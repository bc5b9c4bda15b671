/*
 * Replaces the current page with the main menu, built by the held MainMenu each time it runs.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class ShowPagesAction
implements Action {
    private MainMenu presenter;
    private final ReaderView screen;
    private final Action listener;

    ShowPagesAction(MainMenu presenter, ReaderView screen, Action listener) {
        this.presenter = presenter;
        this.screen = screen;
        this.listener = listener;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // buildMenu is called on the stored instance, so the presenter given at construction must
        // not be null.
        this.screen.returnToGroup(this.presenter.buildMenu(this.screen, this.listener));
    }
}
