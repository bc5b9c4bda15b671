/*
 * Opens one profile's menu, built by the ProfileMenus instance held here, on top of the current
 * screen.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.model.Profile;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class LoadProfileAction
implements Action {
    private ProfileMenus presenter;
    private final ReaderView screen;
    private final Action listener;
    private final Profile profile;

    /**
     * All four values are only stored; the menu is built when run is called, so it shows the
     * profile as it is at that moment.
     */
    LoadProfileAction(ProfileMenus presenter, ReaderView screen, Action listener, Profile profile) {
        this.presenter = presenter;
        this.screen = screen;
        this.listener = listener;
        this.profile = profile;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // openGroup is used here, whereas returnToGroup is used where this same menu should replace
        // the current page.
        this.screen.openGroup(this.presenter.buildProfileMenu(this.screen, this.listener, this.profile));
    }
}
