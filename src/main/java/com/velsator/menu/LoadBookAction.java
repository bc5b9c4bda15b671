/*
 * Action that refreshes a stored book from its catalog record, looked up by globalId, saves the
 * book, and then opens the book's menu built by a fresh MenuBuilder.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.library.BookLibrary;
import com.velsator.library.DocumentParser;
import com.velsator.database.entities.Book;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class LoadBookAction implements Action {
	final private Book book;
	final private ReaderView reader;
	final private Action next;
	private BookMenuFactory factory;

	LoadBookAction(final BookMenuFactory factory, final Book book,
			final ReaderView readerView, final Action action) {
		this.factory = factory;
		this.book = book;
		reader = readerView;
		next = action;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException,
			InstantiationException {
		// refresh rating, downloads and comments from the catalog entry
		final com.velsator.catalog.Book book2 = DocumentParser.instance
				.loadBookInfo(book.globalId);
		book.rate = book2.rate;
		book.downloads = book2.downloads;
		book.commentList = book2.comments;
		// commentCount is taken from the fetched list, so it matches the commentList stored on the
		// line above.
		book.commentCount = book2.comments.size();
		BookLibrary.saveBook(book);
		final MenuBuilder menuBuilder = new MenuBuilder();
		// buildMenu reads book.rate and book.commentCount from this object, so the menu shows the
		// values just copied; null is passed as the catalog book.
		reader.openGroup(menuBuilder.buildMenu(reader,
				book, null, next));
	}
}
