package com.velsator.menu;

import com.velsator.database.entities.Book;
import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

import java.io.IOException;

/**
 * Puts the book menu built from owner.menu in front of the current screen.
 */
final class BookListAction implements Action {
	private AddCommentAction owner;
	private final ReaderView screen;
	private final Book book;
	private final Action parent;

	BookListAction(AddCommentAction owner, ReaderView screen, Book book, Action parent) {
		this.owner = owner;
		this.screen = screen;
		this.book = book;
		this.parent = parent;
	}
    @Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
		final ReaderView screen = this.screen;
		// updateGroup is used rather than openGroup, so the menu goes in front of what is shown.
		screen.updateGroup(owner.owner.buildCommentList(screen, book, parent));
	}
}
