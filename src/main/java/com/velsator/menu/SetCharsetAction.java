/*
 * Action that stores the charset picked in a list as the book's encoding, saves the book through
 * BookLibrary, then runs next.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.events.ItemList;
import com.velsator.library.BookLibrary;
import com.velsator.database.entities.Book;
import com.velsator.epub.EpubException;

import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONException;

final class SetCharsetAction implements Action {
	final private ItemList list;
	final private Book book;
	final private Action next;
	private BookMenuFactory factory;

	SetCharsetAction(final BookMenuFactory factory, final Book book,
			final ItemList itemList, final Action action) {
		this.factory = factory;
		this.book = book;
		list = itemList;
		next = action;
	}

	@Override
	public final void run() throws EpubException,
			IOException, IllegalAccessException, InstantiationException,
			JSONException {
		// Only the first selected item is used, and the list's items must be Charset instances or
		// the cast throws ClassCastException.
		book.setEncoding((Charset) list.getFirstSelected());
		BookLibrary.saveBook(book);
		// next has no null check, so the constructor must receive one.
		next.run();
	}
}
