/*
 * Action that rebuilds the profiles list through its owner and shows it with returnToGroup.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.events.RowGroup;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class ProfileListAction implements Action {

	private ProfileMenus owner;
	private final ReaderView screen;
	private final Action parent;

	ProfileListAction(ProfileMenus owner, ReaderView screen,
			Action action) {
		this.owner = owner;
		this.screen = screen;
		this.parent = action;
	}

	@Override
	public void run() throws IOException, IllegalAccessException,
			InstantiationException {
		// Rebuilding on each run lets added, renamed or deleted profiles appear in the list.
		RowGroup menu = owner.buildProfilesMenu(screen, parent);
		screen.returnToGroup(menu);
	}
}
