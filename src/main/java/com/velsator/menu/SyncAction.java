package com.velsator.menu;

import java.io.IOException;

import com.velsator.events.Action;
import com.velsator.model.BookFile;

/**
 * Syncs one file into the builder's library, passing the action on to the sync call.
 */
final class SyncAction implements Action
{
	private FileListBuilder builder;
	private final BookFile file;
	private final Action action;
	
	SyncAction(FileListBuilder builder, BookFile file, Action action)
	{
		this.builder = builder;
		this.file = file;
		this.action = action;
	}

	@Override
	public void run() throws IOException, IllegalAccessException, InstantiationException
	{
		builder.getLibrary().sync(file, action);
	}
}
