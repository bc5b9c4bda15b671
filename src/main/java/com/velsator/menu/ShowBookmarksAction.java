/*
 * Replaces the current page with the style menu for one book style and profile.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.model.BookStyle;
import com.velsator.model.Profile;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class ShowBookmarksAction
implements Action {
    private ProfileMenus presenter;
    private final ReaderView screen;
    private final Action listener;
    /**
     * The book style the menu edits; ShareTextAction rebuilds the same menu after saving a padding
     * change.
     */
    private final BookStyle settings;
    private final Profile profile;

    /**
     * The style and profile are held by reference, so the menu built on run reflects any changes
     * made to them since construction.
     */
    ShowBookmarksAction(ProfileMenus presenter, ReaderView screen, Action listener, BookStyle settings, Profile profile) {
        this.presenter = presenter;
        this.screen = screen;
        this.listener = listener;
        this.settings = settings;
        this.profile = profile;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // returnToGroup is the counterpart of openGroup in ShowSearchAction2.
        this.screen.returnToGroup(ProfileMenus.buildStyleMenu(this.presenter, this.screen, this.listener, this.settings, this.profile));
    }
}
