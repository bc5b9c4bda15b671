/*
 * Action that rebuilds the book menu through the factory held by its ReadBookAction2 and swaps the
 * result into the reader's current group.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.database.entities.Book;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class ShowDictionaryAction implements Action {
	final private Action next;
	final private Book book;
	final private ReaderView reader;
	private ReadBookAction2 action;

	ShowDictionaryAction(final ReadBookAction2 action,
			final ReaderView readerView, final Action action2, final Book book) {
		this.action = action;
		reader = readerView;
		next = action2;
		this.book = book;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException,
			InstantiationException {
		// updateGroup replaces the group on screen rather than opening another; buildBookMenu
		// takes next before book.
		reader.updateGroup(action.factory.buildBookMenu(reader, next,
				book));
	}
}
