/*
 * Action for a menu button that, while the ReaderView's menu is open, selects the button and shows
 * a freshly built add-folder menu as the view's new group.
 */
package com.velsator.reader;

import com.velsator.events.Action;
import com.velsator.menu.AddFolderMenu;

import java.io.IOException;

/**
 * Opens the add-folder menu for a button
 */
final class FolderMenuAction implements Action {

    private ReaderView dest;
    
    private final com.velsator.model.Button button;

    FolderMenuAction(ReaderView dest, com.velsator.model.Button button) {
        this.dest = dest;
        this.button = button;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // A button that is already toggled, or a closed menu, leaves the view unchanged.
        if (!button.isToggled() && dest.menuOpen) {
            ReaderView.selectMenuButton(dest, button);
            AddFolderMenu menuBuilder = new AddFolderMenu();
            dest.newGroup(menuBuilder.createAddFolderMenu(dest));
        }
    }
}
