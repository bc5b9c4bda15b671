/*
 * Action holding a MenuBuilder, view, book and callback, whose run asks buildCommentList for a new
 * group on every call. It has the same fields and constructor as BookMenuAction and differs only
 * in the view method it calls.
 */
package com.velsator.menu;

import java.io.IOException;

import com.velsator.database.entities.Book;
import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

final class BookMenuAction2 implements Action {
	private MenuBuilder owner;
	private final ReaderView view;
	private final Book book;
	private final Action callback;

	BookMenuAction2(MenuBuilder owner, ReaderView view, Book book, Action callback) {
		this.owner = owner;
		this.view = view;
		this.book = book;
		this.callback = callback;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
		// Rebuilds the book menu and hands it to returnToGroup rather than showing a popup.
		this.view.returnToGroup(owner.buildCommentList(view, book, callback));
	}
}
