/*
 * Shows a yes/no popup on the host view asking whether a book should be deleted from the library,
 * naming the book by its title.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.reader.ReaderView;
import com.velsator.database.entities.Book;
import com.velsator.config.MessageBubble;
import com.velsator.events.Action;
import com.velsator.library.StringFormatter;

import java.io.IOException;

/**
 * Asks whether the book should be deleted from the library.
 */
final class ConfirmDeleteBookDialog implements Action {

    private BookMenuFactory reader;
	private final ReaderView host;

    private final Book bookRef;
    private final Action next;

    ConfirmDeleteBookDialog(BookMenuFactory reader, ReaderView host, Book bookRef, Action next) {
        this.reader = reader;
        this.host = host;
        this.bookRef = bookRef;
        this.next = next;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {

		MessageBubble bubble = new MessageBubble(host);
		bubble.setTitle(StringFormatter.context.getString(R.string.deleteBook));
		// The book title is passed to formatString to fill the deleteBookFromLibrary resource.
		bubble.setMessage(StringFormatter.formatString(R.string.deleteBookFromLibrary, bookRef.title));
		bubble.setTopText(StringFormatter.context.getString(R.string.yes));
		// Confirming runs ClearCacheAction with this dialog, the book and the next action. The no
		// button carries only its label and no listener.
		bubble.setTopListener(new ClearCacheAction(this, bookRef, next));
		bubble.setBottomText(StringFormatter.context.getString(R.string.no));
		host.showPopup(bubble);
    }
}
