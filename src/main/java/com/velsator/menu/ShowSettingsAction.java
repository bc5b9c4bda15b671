/*
 * An Action that builds the profiles menu from a new ProfileMenus instance and opens it with
 * ReaderView.openGroup, passing the view and follow-up action.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class ShowSettingsAction implements Action {
    ShowSettingsAction(SettingsMenuFactory factory, ReaderView user, Action next) {
        this.factory = factory;
        this.user = user;
        this.next = next;
    }

    private SettingsMenuFactory factory;

    private final ReaderView user;

    private final Action next;

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // A new ProfileMenus is created on every run.
        ProfileMenus menus = new ProfileMenus();

        user.openGroup(menus.buildProfilesMenu(user, next));
    }
}
