/*
 * An Action that builds a settings menu with a new SettingsMenuBuilder on each run. It opens the
 * menu with ReaderView.openGroup, passing the view and follow-up action.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class ShowSearchAction implements Action {
    ShowSearchAction(SettingsMenuFactory factory, ReaderView user, Action next) {
        this.factory = factory;
        this.user = user;
        this.next = next;
    }

    private SettingsMenuFactory factory;

    private final ReaderView user;

    private final Action next;

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // Each run builds from a fresh builder instance.
        SettingsMenuBuilder builder = new SettingsMenuBuilder();
        user.openGroup(builder.buildSettingsMenu(user, next));
    }
}
