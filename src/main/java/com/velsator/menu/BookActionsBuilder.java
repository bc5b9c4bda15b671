/*
 * Action that rebuilds a book's menu through its MenuBuilder and hands it back to the view with
 * returnToGroup. It keeps both the library Book entity and the catalog Book, because buildMenu
 * takes both along with the view and callback.
 */
package com.velsator.menu;

import java.io.IOException;

import com.velsator.database.entities.Book;
import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

final class BookActionsBuilder implements Action {
	private MenuBuilder owner;
	private final ReaderView view;
	private final Book book;
	private final com.velsator.catalog.Book catalogBook;
	private final Action callback;

	BookActionsBuilder(MenuBuilder owner, ReaderView view, Book libraryBook, com.velsator.catalog.Book catalogBook, Action callback) {
		this.owner = owner;
		this.view = view;
		this.book = libraryBook;
		this.catalogBook = catalogBook;
		this.callback = callback;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
		this.view.returnToGroup(owner.buildMenu(this.view, this.book, this.catalogBook, callback));
	}
}
