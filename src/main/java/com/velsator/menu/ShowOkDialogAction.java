/*
 * Action that shows a popup with the book's title and its HTML description, with only a top button
 * labelled OK.
 */
package com.velsator.menu;

import com.velsator.config.MessageBubble;
import com.velsator.events.Action;
import com.velsator.database.entities.Book;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class ShowOkDialogAction implements Action {
	final private ReaderView reader;
	final private Book book;
	private BookMenuFactory factory;

	ShowOkDialogAction(final BookMenuFactory factory, final ReaderView readerView,
			final Book book) {
		this.factory = factory;
		reader = readerView;
		this.book = book;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException,
			InstantiationException {
		final MessageBubble messageBubble = new MessageBubble(reader);
		messageBubble.setTitle(book.title);
		messageBubble.setMessage(book.getDescriptionHtml());
		// No listener is attached to this button and no bottom text is set, unlike the yes/no
		// bubble in DeleteFileAction.
		messageBubble.setTopText("OK");
		reader.showPopup(messageBubble);
	}
}
