package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.events.RowGroup;
import com.velsator.reader.ReaderView;

import java.io.IOException;
import java.util.List;

/**
 * Reopens the file-list menu for the captured items as a new screen; parent is where that menu returns.
 */
final class StyleMenuAction implements Action {

	private MainMenu owner;
	private final ReaderView screen;
	private final List items;
	private final Action parent;

	StyleMenuAction(MainMenu owner, ReaderView screen, List items,
			Action action) {
		this.owner = owner;
		this.screen = screen;
		this.items = items;
		this.parent = action;
	}

	@Override
	public void run() throws IOException, IllegalAccessException,
			InstantiationException {
		RowGroup children = MainMenu.buildBooksMenu(owner, items, screen, parent);
		screen.openGroup(children);
	}
}
