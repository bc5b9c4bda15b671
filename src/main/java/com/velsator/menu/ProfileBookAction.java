/*
 * Holds a screen, a back action and one book for use by its single method.
 */
package com.velsator.menu;

import com.velsator.catalog.Book;
import com.velsator.catalog.CatalogBuilder;
import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

import java.io.IOException;

/**
 * Opens the catalog book menu for one book as a new screen, returning to parent.
 */
final class ProfileBookAction implements Action {

	private CatalogMenuBuilder owner;
	private final ReaderView screen;
	private final Action parent;
	private final Book book;

	ProfileBookAction(CatalogMenuBuilder owner, ReaderView screen,
			Action action, Book book) {
		this.owner = owner;
		this.screen = screen;
		this.parent = action;
		this.book = book;
	}

	@Override
	public void run() throws IOException, IllegalAccessException,
			InstantiationException {
		// The book menu is built anew on each run by CatalogBuilder, with parent as the action
		// that menu returns to, and then opened with openGroup.
		screen.openGroup(CatalogBuilder.buildBookMenu(screen, parent, book));
	}
}
