/*
 * An Action that asks the stored SettingsMenuFactory for its settings menu and shows it with
 * ReaderView.returnToGroup.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class ShowListAction implements Action {
    ShowListAction(SettingsMenuFactory factory, ReaderView user, Action next) {
        this.factory = factory;
        this.user = user;
        this.next = next;
    }

    private SettingsMenuFactory factory;

    private final ReaderView user;

    private final Action next;

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // This action calls the stored factory, so factory must be non-null.
        user.returnToGroup(factory.createSettingsMenu(user, next));
    }
}
