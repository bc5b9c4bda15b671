package com.velsator.menu;

import java.io.IOException;

import com.velsator.events.Action;
import com.velsator.model.BookFile;

/**
 * Runs the builder's per-file runner on one file, passing the action on to it.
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
		builder.getFileRunner().run(file, action);
	}
}
