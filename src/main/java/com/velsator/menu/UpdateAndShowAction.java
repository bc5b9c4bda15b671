/*
 * Runs the builder's folderRunner on one file with the stored action. Then, only if the builder's
 * refreshAfterAdd flag is set, it rebuilds the file list and updates the current group with it.
 */
package com.velsator.menu;

import java.io.IOException;

import com.velsator.events.Action;
import com.velsator.model.BookFile;
import com.velsator.reader.ReaderView;

final class UpdateAndShowAction implements Action
{
	private FileListBuilder builder;
	private final BookFile file;
	private final Action action;
	private final ReaderView reader;
	private final Action callback;
	
	UpdateAndShowAction(FileListBuilder builder, BookFile file, Action action, ReaderView reader, Action callback)
	{
		this.builder = builder;
		this.file = file;
		this.action = action;
		this.reader = reader;
		this.callback = callback;
	}

	@Override
	public void run() throws IOException, IllegalAccessException, InstantiationException
	{
		builder.folderRunner.run(file, action);
		// The two actions differ: action goes to the runner and callback to the rebuilt list. The
		// refresh happens only after run returns without throwing.
		if (builder.refreshAfterAdd) reader.updateGroup(builder.buildList(reader, callback, file));
	}
}
