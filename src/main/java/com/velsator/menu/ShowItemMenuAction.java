/*
 * Holds the same four values as ShowDetailsAction2. Each run calls buildList again, so the opened
 * list is built when the action runs, not when the action is created.
 */
package com.velsator.menu;

import java.io.IOException;

import com.velsator.events.Action;
import com.velsator.model.BookFile;
import com.velsator.reader.ReaderView;

/**
 * Builds the file list for the given file and opens it with openGroup.
 */
final class ShowItemMenuAction implements Action
{
	private FileListBuilder builder;
	private final ReaderView reader;
	private final Action action;
	private final BookFile file;
	
	ShowItemMenuAction(FileListBuilder builder, ReaderView reader, Action action, BookFile file)
	{
		this.builder = builder;
		this.reader = reader;
		this.action = action;
		this.file = file;
	}

	@Override
	public void run() throws IOException, IllegalAccessException, InstantiationException
	{
		reader.openGroup(builder.buildList(reader, action, file));
	}
}
