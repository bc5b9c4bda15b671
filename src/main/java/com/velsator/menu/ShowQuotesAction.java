package com.velsator.menu;

import java.io.IOException;

import org.json.JSONException;

import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

/**
 * Opens the "most reading" list through openGroup; the builder is passed so the built menu can
 * refer back to it.
 */
final class ShowQuotesAction implements Action
{
	private CatalogMenuBuilder builder;
	private final ReaderView reader;
	private final Action action;
	
	ShowQuotesAction(CatalogMenuBuilder builder, ReaderView reader, Action action)
	{
		this.builder = builder;
		this.reader = reader;
		this.action = action;
	}

	@Override
	public void run()
			throws IOException, IllegalAccessException, InstantiationException, JSONException
	{
		reader.openGroup(CatalogMenuBuilder.getMostReadingMenu(builder, reader, action));
	}
}
