/*
 * Opens a menu for one catalog entry, the catalog Book type rather than the database one, built by
 * the static CatalogBuilder.buildBookMenu with the stored reader and action.
 */
package com.velsator.menu;

import java.io.IOException;

import com.velsator.catalog.Book;
import com.velsator.catalog.CatalogBuilder;
import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

final class ShowCatalogItemAction implements Action
{
	private CatalogMenuBuilder builder;
	private final ReaderView reader;
	private final Action action;
	private final Book book;
	
	ShowCatalogItemAction(CatalogMenuBuilder builder, ReaderView reader, Action action, Book book)
	{
		this.builder = builder;
		this.reader = reader;
		this.action = action;
		this.book = book;
	}

	@Override
	public void run() throws IOException, IllegalAccessException, InstantiationException
	{
		// Each run builds the menu again, and checked exceptions from building go to whoever runs
		// the action.
		reader.openGroup(CatalogBuilder.buildBookMenu(reader, action, book));
	}
}
