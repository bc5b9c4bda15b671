/*
 * Action that asks for confirmation before a book file is deleted. It looks up the library book
 * stored at the file's path, builds a yes/no MessageBubble and shows it on the reader. The message
 * names the book title when a book is found and the file name otherwise. The yes button gets a
 * FinishCallback carrying this action, the file, the looked-up book (possibly null) and next.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.config.MessageBubble;
import com.velsator.events.Action;
import com.velsator.library.BookLibrary;
import com.velsator.library.StringFormatter;
import com.velsator.model.BookFile;
import com.velsator.database.entities.Book;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class DeleteFileAction implements Action {
	final private ReaderView reader;
	final private Action next;
	final private BookFile file;
	private FileListBuilder source;

	DeleteFileAction(final FileListBuilder source, final BookFile bookFile,
			final ReaderView readerView, final Action action) {
		this.source = source;
		file = bookFile;
		reader = readerView;
		next = action;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException,
			InstantiationException {
		final Book book = BookLibrary.instance.findBookByPath(file.getPath());
		final MessageBubble messageBubble = new MessageBubble(reader);
		messageBubble.setTitle(StringFormatter.context
				.getString(R.string.deleteFile));
		// A null book means no library entry matches this path, so the prompt falls back to the
		// bare file name.
		if (book != null) {
			messageBubble.setMessage(StringFormatter.formatString(
					R.string.deleteFileWithBook, book.title));
		} else {
			messageBubble.setMessage(StringFormatter.formatString(
					R.string.deleteFileConfirmation, file.getName()));
		}
		messageBubble.setTopText(StringFormatter.context
				.getString(R.string.yes));
		messageBubble.setTopListener(new FinishCallback(this, file, book, next));
		// The no button gets its text but no listener here.
		messageBubble.setBottomText(StringFormatter.context
				.getString(R.string.no));
		reader.showPopup(messageBubble);
	}
}
