/*
 * Builds a book styles menu for a profile at run time and stacks it over the current page.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.model.Profile;
import com.velsator.reader.ReaderView;

import java.io.IOException;

/**
 * Opens the profile's book styles as a new page, where ShowNotesAction restores them instead.
 */
final class ShowTocAction
implements Action {
    private ProfileMenus presenter;
    private final ReaderView screen;
    private final Action listener;
    private final Profile profile;

    ShowTocAction(ProfileMenus presenter, ReaderView screen, Action listener, Profile profile) {
        this.presenter = presenter;
        this.screen = screen;
        this.listener = listener;
        this.profile = profile;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // The menu is built before openGroup is called, so a failure while building, such as an
        // IOException, means this action never touches the screen.
        this.screen.openGroup(ProfileMenus.buildBookStylesMenu(this.presenter, this.screen, this.listener, this.profile));
    }
}
