/*
 * Action that hands the reader the group built by ProfileMenus.buildNewProfileMenu, passing along
 * the menu holder and next.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

import java.io.IOException;

/**
 * Rebuilds the new-profile menu and shows it through returnToGroup.
 */
final class ShowSettingsAction3 implements Action {
	final private ReaderView reader;
	final private Action next;
	private ProfileMenus menu;

	ShowSettingsAction3(final ProfileMenus mainMenu, final ReaderView readerView,
			final Action action) {
		menu = mainMenu;
		reader = readerView;
		next = action;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException,
			InstantiationException {
		// The static builder receives the ProfileMenus instance as its first argument, and the
		// group is rebuilt on each run.
		reader.returnToGroup(ProfileMenus.buildNewProfileMenu(menu, reader, next));
	}
}
