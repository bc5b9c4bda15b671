package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.model.Profile;
import com.velsator.reader.ReaderView;

import java.io.IOException;

/**
 * Replaces the current page with this profile's actions.
 */
final class ShowDetailsAction
implements Action {
    private ProfileMenus presenter;
    private final ReaderView screen;
    private final Action listener;
    private final Profile profile;

    ShowDetailsAction(ProfileMenus presenter, ReaderView screen, Action listener, Profile profile) {
        this.presenter = presenter;
        this.screen = screen;
        this.listener = listener;
        this.profile = profile;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // Uses returnToGroup rather than openGroup, so the rebuilt page takes the place of the
        // current one.
        this.screen.returnToGroup(ProfileMenus.buildProfileActionsMenu(this.presenter, this.screen, this.listener, this.profile));
    }
}
