/*
 * Lists one author's books, one row per book, and pushes the list as a new screen. Choosing a row
 * runs BookItemAction for that book, with an AllBooksAction over this author's list as the way
 * back. A book's menu therefore returns to a rebuilt list of just this author's books, not the
 * whole library.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.database.entities.Author;
import com.velsator.database.entities.Book;
import com.velsator.events.Action;
import com.velsator.events.BookListItemView;
import com.velsator.events.RowGroup;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;

import java.io.IOException;
import java.util.List;

final class AuthorBooksAction implements Action
{
    private MainMenu menu;
    private final ReaderView screen;
    private final Author author;
    private final Action parent;

    AuthorBooksAction(final MainMenu menu, final ReaderView screen, final Author author, final Action parent) {
        this.menu = menu;
        this.screen = screen;
        this.author = author;
        this.parent = parent;
    }
    @Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
		final Author author = this.author;
		final List books = author.getBooks();
		final RowGroup group = new RowGroup(this.screen);
		// The title is the all-books string even though only this author's books are listed.
		group.setTitle(StringFormatter.context.getString(R.string.allBooks));
		group.setSubtitle(StringFormatter.context.getString(R.string.noBooksInLibrary));
		group.setListener(this.parent);
		// The rebuilt list keeps this.parent rather than this action, so back from it lands where
		// back from this list does.
		final AllBooksAction allBooksAction = new AllBooksAction(this.menu, this.screen, books, this.parent);
		for (final Book book : (Iterable<Book>)books) {
			final BookListItemView itemView = new BookListItemView(this.screen);
            itemView.setBook(book);
			itemView.setShowArrow(true);
			itemView.setListener(new BookItemAction(this.menu, book, this.screen, allBooksAction, books, this.parent));
			group.addRow(itemView);
		}
		this.screen.openGroup(group);
	}
}
