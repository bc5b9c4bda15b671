/*
 * Action that registers a file as a new library book with status 0, titled with the file name and
 * pointing at its path. The book is then queued on ParseQueue.INSTANCE, and next runs if one was
 * given.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.library.BookLibrary;
import com.velsator.library.ParseQueue;
import com.velsator.model.BookFile;
import com.velsator.database.entities.Book;
import com.velsator.epub.EpubException;

import java.io.IOException;

import org.json.JSONException;

final class SaveBookmarkAction2 implements Action {
	final private BookLibrary library;
	final private Action next;
	final private BookFile file;
	private FileListBuilder source;

	SaveBookmarkAction2(final FileListBuilder source, final BookFile bookFile,
			final BookLibrary bookLibrary, final Action action) {
		this.source = source;
		file = bookFile;
		library = bookLibrary;
		next = action;
	}

	@Override
	public final void run() throws EpubException,
			IOException, IllegalAccessException, InstantiationException,
			JSONException {
		final Book book = new Book();
		book.setStatus(0);
		book.title = file.getName();
		book.sourcePath = file.getPath();
		// The book is added to the library before it is queued, so the queue receives a book the
		// library already holds.
		library.addBook(book);
		ParseQueue.INSTANCE.enqueue(book);
		// next is optional here and is skipped when null.
		if (this.next != null)
			this.next.run();
	}
}
