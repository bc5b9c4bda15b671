package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.database.entities.Book;
import com.velsator.reader.ReaderView;

import java.io.IOException;

/**
 * Opens the book's quote list, built fresh on each run so it reflects the current quotes.
 */
final class ShowRatingMenuAction implements Action {
	final private ReaderView reader;
	final private Action next;
	final private Book book;
	private BookMenuFactory factory;

	ShowRatingMenuAction(final BookMenuFactory factory, final ReaderView readerView,
			final Book book, final Action action) {
		this.factory = factory;
		reader = readerView;
		this.book = book;
		next = action;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException,
			InstantiationException {
		reader.openGroup(BookMenuFactory.buildQuotesMenu(factory, reader, book, next));
	}
}
