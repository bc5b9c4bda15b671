package com.velsator.menu;

import java.io.IOException;

import com.velsator.database.entities.Book;
import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

/**
 * Rebuilds the book menu from fresh data and shows it with returnToGroup, so rows reflect any change
 * just made.
 */
final class ShowBookMenuAction implements Action
{
	private BookMenuFactory factory;
	private final ReaderView reader;
	private final Action action;
	private final Book book;
	
	ShowBookMenuAction(BookMenuFactory factory, ReaderView reader, Action action, Book book)
	{
		this.factory = factory;
		this.reader = reader;
		this.action = action;
		this.book = book;
	}

	@Override
	public void run() throws IOException, IllegalAccessException, InstantiationException
	{
		reader.returnToGroup(factory.buildBookMenu(reader, action, book));
	}
}
