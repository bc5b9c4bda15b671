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

	ShowActionMenuAction(final FileListBuilder paramBookSource, final ReaderView readerView,
			final BookFile bookFile, final Action action) {
		source = paramBookSource;
		reader = readerView;
		file = bookFile;
		next = action;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException,
			InstantiationException {
		reader.openGroup(source.buildFolderList(reader, file, next));
	}
}
