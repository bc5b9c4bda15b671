/*
 * Action that asks MainMenu for the groups menu, passing next along, and hands the result to the
 * reader.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

import java.io.IOException;

/**
 * Rebuilds the header menu and shows it through returnToGroup.
 */
final class ShowHeaderMenuAction implements Action {
	final private ReaderView reader;
	final private Action next;
	private MainMenu menu;

	ShowHeaderMenuAction(final MainMenu menu,
			final ReaderView readerView, final Action action) {
		this.menu = menu;
		reader = readerView;
		next = action;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException,
			InstantiationException {
		// buildGroupsMenu is called again on each run instead of reusing an earlier group.
		reader.returnToGroup(menu.buildGroupsMenu(reader, next));
	}
}
