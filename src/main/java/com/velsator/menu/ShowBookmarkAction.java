/*
 * Builds the menu for one stored Group with MainMenu.buildGroupMenu and opens it on the reader as
 * a new group each time it runs.
 */
package com.velsator.menu;

import java.io.IOException;

import com.velsator.database.entities.Group;
import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

final class ShowBookmarkAction implements Action
{
	private MainMenu menu;
	private final ReaderView reader;
	private final Group group;
	private final Action action;
	
	ShowBookmarkAction(MainMenu menu, ReaderView reader, Group group, Action action)
	{
		this.menu = menu;
		this.reader = reader;
		this.group = group;
		this.action = action;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException
	{
		// The group and action are fixed at construction, so every run builds the menu for the
		// same group.
		reader.openGroup(MainMenu.buildGroupMenu(menu, group, reader, action));
	}
}
