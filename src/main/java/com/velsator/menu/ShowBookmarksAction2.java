package com.velsator.menu;

import java.io.IOException;

import org.json.JSONException;

import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

/**
 * Shows the "most reading" list through returnToGroup, where ShowQuotesAction opens the same menu
 * with openGroup.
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
		reader.returnToGroup(CatalogMenuBuilder.getMostReadingMenu(builder, reader, action));
	}
}
