package com.velsator.menu;

import java.io.IOException;

import org.json.JSONException;

import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

/**
 * Shows the catalog quote menu through restoreBook, where ShowQuotesAction opens the same menu
 * with openBook.
 */
final class ShowBookmarksAction2 implements Action
{
	private CatalogMenuBuilder builder;
	private final ReaderView reader;
	private final Action action;

	ShowBookmarksAction2(CatalogMenuBuilder builder, ReaderView reader, Action action)
	{
		this.builder = builder;
		this.reader = reader;
		this.action = action;
	}

	@Override
	public void run()
			throws IOException, IllegalAccessException, InstantiationException, JSONException
	{
		reader.restoreBook(CatalogMenuBuilder.getMostReadingMenu(builder, reader, action));
	}
}
