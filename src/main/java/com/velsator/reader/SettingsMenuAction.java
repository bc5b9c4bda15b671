/*
 * Action for a menu button that, while the ReaderView's menu is open, selects the button and makes
 * a freshly built settings menu the view's new group.
 */
package com.velsator.reader;

import com.velsator.events.Action;
import com.velsator.menu.SettingsMenuFactory;

import java.io.IOException;

/**
 * Opens the settings menu for a button
 */
final class SettingsMenuAction implements Action {

    private ReaderView dest;

    private final com.velsator.model.Button button;

    SettingsMenuAction(ReaderView dest, com.velsator.model.Button button) {
        this.dest = dest;
        this.button = button;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // An already toggled button or a closed menu makes this a no-op, so repeated presses don't
        // rebuild the menu.
        if (!button.isToggled() && dest.menuOpen) {
            ReaderView.selectMenuButton(dest, button);
            SettingsMenuFactory menuBuilder = new SettingsMenuFactory();
            dest.newGroup(menuBuilder.createSettingsMenu(dest, null));
        }
    }
}
