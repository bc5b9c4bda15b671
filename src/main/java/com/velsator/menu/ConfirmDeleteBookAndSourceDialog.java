/*
 * Shows a yes/no popup asking whether a book and its source should be removed from the library,
 * with the book's title filled into the message.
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
 * Asks whether the book and its source should be deleted from the library.
 */
final class ConfirmDeleteBookAndSourceDialog implements Action {

    private BookMenuFactory reader;
	private final ReaderView host;

    private final Book bookRef;
    private final Action next;

    ConfirmDeleteBookAndSourceDialog(BookMenuFactory reader, ReaderView host, Book bookRef, Action next) {
        this.reader = reader;
        this.host = host;
        this.bookRef = bookRef;
        this.next = next;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {

		// A new popup is built on every run, bound to the host view that then shows it.
		MessageBubble bubble = new MessageBubble(host);
		bubble.setTitle(StringFormatter.context.getString(R.string.deleteBook));
		bubble.setMessage(StringFormatter.formatString(R.string.deleteBookAndSourceFromLibrary, bookRef.title));
		bubble.setTopText(StringFormatter.context.getString(R.string.yes));
		// Only the yes button gets a listener, a CloseDocumentAction built from this dialog, the
		// book and the next action. The no button is given a label but no listener.
		bubble.setTopListener(new CloseDocumentAction(this, bookRef, next));
		bubble.setBottomText(StringFormatter.context.getString(R.string.no));
		host.showPopup(bubble);
    }
}
