package com.velsator.menu;

import java.io.IOException;

import org.json.JSONException;

import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

/**
 * Replaces the current view with the "last commented" list via returnToGroup, unlike
 * ShowContentListAction, which opens it through openGroup.
 */
final class ShowContentAction implements Action
{
	private CatalogMenuBuilder builder;
	private final ReaderView reader;
	private final Action action;
	
	ShowContentAction(CatalogMenuBuilder builder, ReaderView reader, Action action)
	{
		this.builder = builder;
		this.reader = reader;
		this.action = action;
	}

	@Override
	public void run()
			throws IOException, IllegalAccessException, InstantiationException, JSONException
	{
		reader.returnToGroup(CatalogMenuBuilder.getLastCommentedMenu(builder, reader, action));
	}
}
