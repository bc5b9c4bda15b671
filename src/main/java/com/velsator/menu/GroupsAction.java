/*
 * Opens the list of library groups as a new screen from the main menu. MainMenu.buildGroupsMenu
 * builds the rows and receives this action's parent as the way back.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.database.entities.Group;
import com.velsator.events.Action;
import com.velsator.events.LabeledItemView;
import com.velsator.events.RowGroup;
import com.velsator.library.LibraryContext;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;

import java.io.IOException;
import java.util.List;

final class GroupsAction implements Action
{
    private MainMenu menu;
    private final ReaderView screen;
    private final Action parent;

    GroupsAction(final MainMenu menu, final ReaderView screen, final Action parent) {
        this.menu = menu;
        this.screen = screen;
        this.parent = parent;
    }
    @Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {

		// The list is built again each time this runs, so it shows the groups present at that
		// moment.
		this.screen.openGroup(this.menu.buildGroupsMenu(this.screen, this.parent));
	}
}
