/*
 * Opens a book at a bookmark through BookMenuFactory.readBook. The callback the controller gets is
 * a ShowDictionaryAction that wraps this action, the reader, the stored action and the book.
 */
package com.velsator.menu;

import java.io.IOException;

import com.velsator.database.entities.Book;
import com.velsator.database.entities.Bookmark;
import com.velsator.events.Action;
import com.velsator.epub.EpubException;
import com.velsator.reader.ReaderView;

final class ReadBookAction2 implements Action
{
	final BookMenuFactory factory;
	private final ReaderView reader;
	private final Book book;
	private final Bookmark bookmark;
	private final Action action;
	
	ReadBookAction2(BookMenuFactory factory, ReaderView reader, Book book, Bookmark bookmark, Action action)
	{
		this.factory = factory;
		this.reader = reader;
		this.book = book;
		this.bookmark = bookmark;
		this.action = action;
	}

	@Override
	public final void run() throws EpubException, IOException, IllegalAccessException, InstantiationException
	{
		// The controller receives dictionaryAction, not the raw action. bookmark can be null when
		// buildBookMenu found no last read position, and readBook's checked exceptions pass
		// through.
		final Action dictionaryAction = new ShowDictionaryAction(this, reader, action, book);
		BookMenuFactory.readBook(reader, book, bookmark, dictionaryAction);
	}
}
