/*
 * Action for a menu button that, while the ReaderView's menu is open, selects the button and swaps
 * in a newly built main menu as the view's group.
 */
package com.velsator.reader;

import com.velsator.events.Action;
import com.velsator.menu.MainMenu;

import java.io.IOException;

/**
 * Opens the main menu for a button
 */
final class MainMenuAction implements Action {

    private ReaderView dest;
    
    private final com.velsator.model.Button button;

    MainMenuAction(ReaderView dest, com.velsator.model.Button button) {
        this.dest = dest;
        this.button = button;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // No effect if the button is already toggled or the menu is closed.
        if (!button.isToggled() && dest.menuOpen) {
            ReaderView.selectMenuButton(dest, button);
            MainMenu menuBuilder = new MainMenu();
            dest.newGroup(menuBuilder.buildMenu(dest, null));
        }
    }
}
