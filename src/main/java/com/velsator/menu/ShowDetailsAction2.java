/*
 * The builder, reader, callback and file are fixed at construction and passed unchanged to
 * buildList on each run. A new list is built every time, and checked exceptions from building go
 * to the caller.
 */
package com.velsator.menu;

import java.io.IOException;

import com.velsator.events.Action;
import com.velsator.model.BookFile;
import com.velsator.reader.ReaderView;

/**
 * Rebuilds the file list and shows it through returnToGroup, where ShowItemMenuAction uses openGroup.
 */
final class ShowDetailsAction2 implements Action
{
	private FileListBuilder builder;
	private final ReaderView reader;
	private final Action action;
	private final BookFile file;
	
	ShowDetailsAction2(FileListBuilder builder, ReaderView reader, Action action, BookFile file)
	{
		this.builder = builder;
		this.reader = reader;
		this.action = action;
		this.file = file;
	}

	@Override
	public void run() throws IOException, IllegalAccessException, InstantiationException
	{
		reader.returnToGroup(builder.buildList(reader, action, file));
	}
}
