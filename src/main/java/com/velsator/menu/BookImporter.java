/*
 * For a chosen BookFile, asks the FileListBuilder for a list built from that file and pushes the
 * list as a new screen. The parent action is handed to the builder unchanged, together with the
 * screen.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.events.RowGroup;
import com.velsator.model.BookFile;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class BookImporter implements ActionRunner {
	private AddFolderMenu owner;
	private final ReaderView screen;
	private final FileListBuilder source;

	BookImporter(AddFolderMenu scanner, ReaderView screen, FileListBuilder source) {
		this.owner = scanner;
		this.screen = screen;
		this.source = source;
	}
    @Override
	public final void run(BookFile file, Action parent) throws IOException, IllegalAccessException, InstantiationException {
		RowGroup rowGroup = this.source.buildEntryList(this.screen, file, parent);
		this.screen.openGroup(rowGroup);
	}
}
