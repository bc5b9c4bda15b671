/*
 * Action that builds the folder list for its file from source and opens it as a new group, passing
 * next on to the list.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.model.BookFile;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class ShowActionMenuAction implements Action {
	final private ReaderView reader;
	final private Action next;
	final private BookFile file;
	private FileListBuilder source;

	ShowActionMenuAction(final FileListBuilder source, final ReaderView readerView,
			final BookFile bookFile, final Action action) {
		this.source = source;
		reader = readerView;
		file = bookFile;
		next = action;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException,
			InstantiationException {
		// openGroup is used here, while ShowBookMenuAction2 hands the same list over through
		// returnToGroup.
		reader.openGroup(source.buildFolderList(reader, file, next));
	}
}
