package com.velsator.menu;

import java.io.IOException;

import org.json.JSONException;

import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

/**
 * Opens the "last commented" list through openGroup, where ShowContentAction uses returnToGroup
 * for the same menu.
 */
final class ShowContentListAction implements Action
{
	private CatalogMenuBuilder builder;
	private final ReaderView reader;
	private final Action action;
	
	ShowContentListAction(CatalogMenuBuilder builder, ReaderView reader, Action action)
	{
		this.builder = builder;
		this.reader = reader;
		this.action = action;
	}

	@Override
	public void run()
			throws IOException, IllegalAccessException, InstantiationException, JSONException
			{
		reader.openGroup(CatalogMenuBuilder.getLastCommentedMenu(builder, reader, action));
	}
}
