/*
 * Action for a menu button that, while the ReaderView's menu is open, marks the button as selected
 * and replaces the view's current group with a freshly built catalog menu.
 */
package com.velsator.reader;

import com.velsator.events.Action;
import com.velsator.menu.CatalogMenuBuilder;

import java.io.IOException;

/**
 * Opens the catalog menu for a button
 */
final class CatalogMenuAction implements Action {

    private ReaderView dest;
    
    private final com.velsator.model.Button button;

    CatalogMenuAction(ReaderView dest, com.velsator.model.Button button) {
        this.dest = dest;
        this.button = button;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // Skipped when the button is already toggled or the menu is closed, so a repeat press does
        // not rebuild the menu.
        if (!button.isToggled() && dest.menuOpen) {
            ReaderView.selectMenuButton(dest, button);
            CatalogMenuBuilder menuBuilder = new CatalogMenuBuilder();
            dest.newGroup(menuBuilder.buildCatalogMenu(dest, null));
        }
    }
}
