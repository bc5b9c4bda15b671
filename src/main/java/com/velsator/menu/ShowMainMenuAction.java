/*
 * Action that builds the content menu for its book through the static
 * BookMenuFactory.buildContentMenu and opens it as a new group.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.events.RowGroup;
import com.velsator.database.entities.Book;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class ShowMainMenuAction implements Action {
	final private ReaderView reader;
	final private Action next;
	final private Book book;
	private BookMenuFactory factory;

	ShowMainMenuAction(final BookMenuFactory factory, final ReaderView readerView,
			final Book book, final Action action) {
		this.factory = factory;
		reader = readerView;
		this.book = book;
		next = action;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException,
			InstantiationException {
		// The factory is passed in explicitly because buildContentMenu is static, and next goes to
		// the built menu.
		final RowGroup rowGroup = BookMenuFactory.buildContentMenu(factory, reader, book, next);
		reader.openGroup(rowGroup);
	}
}
