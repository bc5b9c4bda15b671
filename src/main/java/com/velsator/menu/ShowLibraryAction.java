/*
 * Builds a fresh profile menu and puts it in place of the current page.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.model.Profile;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class ShowLibraryAction
implements Action {
    private ProfileMenus presenter;
    private final ReaderView screen;
    private final Action listener;
    private final Profile profile;

    ShowLibraryAction(ProfileMenus presenter, ReaderView screen, Action listener, Profile profile) {
        this.presenter = presenter;
        this.screen = screen;
        this.listener = listener;
        this.profile = profile;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // Same build call as LoadProfileAction, but returnToGroup replaces the page where
        // LoadProfileAction stacks it; buildProfileMenu is an instance method, unlike the static
        // builders the sibling actions call.
        this.screen.returnToGroup(this.presenter.buildProfileMenu(this.screen, this.listener, this.profile));
    }
}
