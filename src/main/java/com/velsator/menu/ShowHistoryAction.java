/*
 * An Action that creates a new BookSettingsFactory on each run and opens the dialog built from the
 * view and follow-up action with ReaderView.openGroup.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class ShowHistoryAction implements Action {
    ShowHistoryAction(SettingsMenuFactory factory, ReaderView user, Action next) {
        this.factory = factory;
        this.user = user;
        this.next = next;
    }

    private SettingsMenuFactory factory;

    private final ReaderView user;

    private final Action next;

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // No BookSettingsFactory instance is reused between runs.
        BookSettingsFactory settingsFactory = new BookSettingsFactory();
        user.openGroup(settingsFactory.createSettingsDialog(user, next));
    }
}
