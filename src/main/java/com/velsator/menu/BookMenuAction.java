/*
 * Action that asks its MenuBuilder for a book's comment list, built with the stored view and
 * callback, and opens it. Each run calls buildCommentList again rather than reusing a group built
 * earlier.
 */
package com.velsator.menu;

import java.io.IOException;

import com.velsator.database.entities.Book;
import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

final class BookMenuAction implements Action {
	private MenuBuilder owner;
	private final ReaderView view;
	private final Book book;
	private final Action callback;

	BookMenuAction(MenuBuilder owner, ReaderView view, Book book, Action callback) {
		this.owner = owner;
		this.view = view;
		this.book = book;
		this.callback = callback;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
		// Opens the book menu as a new screen; BookMenuAction2 restores the same menu instead.
		this.view.openGroup(owner.buildCommentList(view, book, callback));
	}
}
