/*
 * Action that rebuilds the entry list for a file and swaps it into the reader's current group.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.model.BookFile;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class ShowDictionaryMenuAction implements Action {
	final private ReaderView reader;
	final private Action next;
	final private BookFile file;
	private OpenDialogAction owner;

	ShowDictionaryMenuAction(final OpenDialogAction owner,
			final ReaderView readerView, final BookFile bookFile, final Action action) {
		this.owner = owner;
		reader = readerView;
		file = bookFile;
		next = action;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException,
			InstantiationException {
		// The list builder is reached through the owning OpenDialogAction's package-visible source
		// field, so both actions use the same builder.
		reader.updateGroup(owner.source.buildEntryList(reader,
				file, next));
	}
}
