/*
 * Stacks the style menu for one book style and profile over the current page; ShowBookmarksAction
 * builds the same menu but replaces the page instead.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.model.BookStyle;
import com.velsator.model.Profile;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class ShowSearchAction2
implements Action {
    private ProfileMenus presenter;
    private final ReaderView screen;
    private final Action listener;
    private final BookStyle settings;
    private final Profile profile;

    ShowSearchAction2(ProfileMenus presenter, ReaderView screen, Action listener, BookStyle settings, Profile profile) {
        this.presenter = presenter;
        this.screen = screen;
        this.listener = listener;
        this.settings = settings;
        this.profile = profile;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // The presenter goes into the static builder together with the screen, listener, style and
        // profile held here, all read at run time.
        this.screen.openGroup(ProfileMenus.buildStyleMenu(this.presenter, this.screen, this.listener, this.settings, this.profile));
    }
}
