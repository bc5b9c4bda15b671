/*
 * Decides what happens when a book row is chosen, based on the book's status and whether its
 * source is on disk. Status 0 shows a notice with only an OK button, and an on-disk book with
 * status 1 or 2 opens its book menu. A book not on disk gets a yes/no popup, where yes runs
 * ShowBookListAction with this action, the book list and the parent.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.config.MessageBubble;
import com.velsator.database.entities.Book;
import com.velsator.events.Action;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;

import java.io.IOException;
import java.util.List;

final class BookItemAction implements Action
{
    final MainMenu menu;
    private final Book book;
    private final ReaderView screen;
    private final Action booksAction;
    private final List books;
    private final Action parent;

    BookItemAction(final MainMenu menu, final Book book, final ReaderView screen, final Action booksAction, final List books, final Action parent) {
        this.menu = menu;
        this.book = book;
        this.screen = screen;
        this.booksAction = booksAction;
        this.books = books;
        this.parent = parent;
    }
    @Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
		// Status 0 is checked first, so it takes precedence even when the source file is missing.
		if (this.book.getStatus() == 0) {
			final MessageBubble bubble = new MessageBubble(this.screen);
			bubble.setTitle(StringFormatter.context.getString(R.string.bookNotReady));
			bubble.setMessage(StringFormatter.context.getString(R.string.bookNotReadyMessage));
			bubble.setTopText("OK");
			this.screen.showPopup(bubble);
		}
		else if (this.book.isOnDisk() && (this.book.getStatus() == 1 || this.book.getStatus() == 2)) {
			this.screen.openGroup(new BookMenuFactory().buildBookMenu(this.screen, this.booksAction, this.book));
		}
		else if (!this.book.isOnDisk()) {
			final MessageBubble bubble = new MessageBubble(this.screen);
			bubble.setTitle(StringFormatter.context.getString(R.string.sourceNotFound));
			bubble.setMessage(StringFormatter.context.getString(R.string.sourceNotFoundMessage));
			bubble.setTopText(StringFormatter.context.getString(R.string.yes));
			bubble.setTopListener(new ShowBookListAction(this, this.book, this.screen, this.books, this.parent));
			bubble.setBottomText(StringFormatter.context.getString(R.string.no));
			this.screen.showPopup(bubble);
		}
	}
}
