/*
 * Each time it runs, stacks a freshly built new-profile menu over the current page and passes the
 * listener into that menu.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

import java.io.IOException;

/**
 * Opens the new-profile menu as a new screen.
 */
final class ShowHomeAction
implements Action {
    private ProfileMenus presenter;
    private final ReaderView screen;
    private final Action listener;

    ShowHomeAction(ProfileMenus presenter, ReaderView screen, Action listener) {
        this.presenter = presenter;
        this.screen = screen;
        this.listener = listener;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // If building the menu throws, openGroup is never reached and the screen is left as it
        // was.
        this.screen.openGroup(ProfileMenus.buildNewProfileMenu(this.presenter, this.screen, this.listener));
    }
}
