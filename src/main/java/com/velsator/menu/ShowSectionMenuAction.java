package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.database.entities.Book;
import com.velsator.reader.ReaderView;

import java.io.IOException;

/**
 * Opens the book's bookmark list, built from the factory on every run so it reflects the book's
 * current state.
 */
final class ShowSectionMenuAction implements Action {
	final private ReaderView reader;
	final private Action next;
	final private Book book;
	private BookMenuFactory factory;

	ShowSectionMenuAction(final BookMenuFactory factory,
			final ReaderView readerView, final Book book, final Action action) {
		this.factory = factory;
		reader = readerView;
		this.book = book;
		next = action;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException,
			InstantiationException {
		reader.openGroup(BookMenuFactory.buildBookmarksMenu(factory, reader, book, next));
	}
}
