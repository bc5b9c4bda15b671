package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.model.BookFile;
import com.velsator.reader.ReaderView;

import java.io.IOException;

/**
 * Action that rebuilds the folder list for this file and hands it to the reader through
 * returnToGroup rather than openGroup, so the reader's restore path is used.
 */
final class ShowBookMenuAction2 implements Action {
	final private ReaderView reader;
	final private BookFile file;
	final private Action next;
	private FileListBuilder source;

	ShowBookMenuAction2(final FileListBuilder source, final ReaderView readerView,
			final BookFile bookFile, final Action action) {
		this.source = source;
		reader = readerView;
		file = bookFile;
		next = action;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException,
			InstantiationException {
		// The list is rebuilt on every run, so it reflects the source's current state.
		reader.returnToGroup(source.buildFolderList(reader, file, next));
	}
}
