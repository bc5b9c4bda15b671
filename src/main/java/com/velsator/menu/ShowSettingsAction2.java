/*
 * Builds the profile actions menu when run, so changes to the profile since construction show up,
 * and stacks it over the current page.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.model.Profile;
import com.velsator.reader.ReaderView;

import java.io.IOException;

/**
 * Opens the profile's actions as a new page, where ShowDetailsAction restores them instead.
 */
final class ShowSettingsAction2
implements Action {
    private ProfileMenus presenter;
    private final ReaderView screen;
    private final Action listener;
    private final Profile profile;

    ShowSettingsAction2(ProfileMenus presenter, ReaderView screen, Action listener, Profile profile) {
        this.presenter = presenter;
        this.screen = screen;
        this.listener = listener;
        this.profile = profile;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // SaveProfileAction rebuilds this same menu with updateGroup after a rename, refreshing
        // the page in place.
        this.screen.openGroup(ProfileMenus.buildProfileActionsMenu(this.presenter, this.screen, this.listener, this.profile));
    }
}
