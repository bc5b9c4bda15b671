/*
 * Action that opens a book file for reading. It wraps the file in a PageView drawn on the reader's
 * canvas, places that under a ReaderController, and installs the controller as the page of the
 * shared FoliantActivity.reader.
 */
package com.velsator.menu;

import com.velsator.FoliantActivity;
import com.velsator.events.Action;
import com.velsator.model.BookFile;
import com.velsator.epub.EpubException;
import com.velsator.reader.ReaderController;
import com.velsator.reader.ReaderView;
import com.velsator.render.PageView;

import java.io.IOException;

final class OpenDialogAction implements Action {
	final private ReaderView reader;
	final private Action next;
	final private BookFile file;
	/**
	 * Package-visible, so ShowDictionaryMenuAction can reach this list builder through its owner.
	 */
	final FileListBuilder source;

	OpenDialogAction(final FileListBuilder source, final ReaderView readerView,
			final BookFile bookFile, final Action action) {
		this.source = source;
		reader = readerView;
		file = bookFile;
		next = action;
	}

	@Override
	public final void run() throws EpubException,
			IOException, IllegalAccessException, InstantiationException {
		final PageView pageView = new PageView(reader.getCanvas(), file);
		final ReaderController readerController = new ReaderController(pageView,
				reader, new ShowDictionaryMenuAction(this, reader, file, next));
		FoliantActivity.reader.setPage(readerController);
	}
}
