/*
 * Builds a file browser that accepts book files and folders, and gathers book files below a folder
 * by extension. Before its root list is built, the browser gets an add button, a refresh after
 * adding, a file runner and a folder runner that each hold this object, and five extensions.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.library.StringFormatter;
import com.velsator.model.BookFile;
import com.velsator.events.RowGroup;
import com.velsator.reader.ReaderView;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class AddFolderMenu {

	public RowGroup createAddFolderMenu(ReaderView screen) {
		FileListBuilder source = new FileListBuilder();
		source.enableAddButton();
		source.setAddButtonLabel(StringFormatter.context.getString(R.string.addFolder));
		source.enableRefreshAfterAdd();
		source.setFileRunner(new BookImporter(this, screen, source));
		source.setFolderRunner(new BookScanner(this, source));
		source.getExtensions().add(".txt");
		source.getExtensions().add(".fb2");
		source.getExtensions().add(".zip");
		source.getExtensions().add(".gz");
		source.getExtensions().add(".epub");

		return source.buildRootList(screen, null);
	}

	/**
	 * Depth-first walk: a subfolder is searched as soon as it is met in the listing, so its files
	 * are appended to books at that point, ahead of the files that follow it.
	 */
	final void collectBooks(List books, List extensions, BookFile directory) {
		List files = directory.listChildren();
		for (ListIterator listIterator = files.listIterator(); listIterator.hasNext();) {
			BookFile file = (BookFile)listIterator.next();
			if (file.isDirectory()) {
				collectBooks(books, extensions, file);
				continue;
			}
			if (matchesExtension(file.getName(), extensions))
				books.add(file);
		}

	}

	/**
	 * A "*" entry accepts any name; otherwise the match is a case-insensitive suffix test, so
	 * Book.EPUB matches .epub, and an empty list accepts nothing.
	 */
	static boolean matchesExtension(String name, List extensions) {
		if (extensions.contains("*"))
			return true;
		for (Iterator it = extensions.iterator(); it.hasNext();) {
			String extension = (String)it.next();
			String normalized = name.toLowerCase();
			if (normalized.endsWith(extension.toLowerCase()))
				return true;
		}

		return false;
	}
}
