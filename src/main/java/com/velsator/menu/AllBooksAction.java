package com.velsator.menu;

import com.velsator.R;
import com.velsator.database.entities.Book;
import com.velsator.events.Action;
import com.velsator.events.BookListItemView;
import com.velsator.events.RowGroup;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;

import java.io.IOException;
import java.util.List;

/**
 * Lists the given books and redraws the current screen in place.
 */
final class AllBooksAction implements Action
{
    private MainMenu menu;
    private final ReaderView screen;
    private final List books;
    private final Action parent;

    AllBooksAction(final MainMenu menu, final ReaderView screen, final List books, final Action parent) {
        this.menu = menu;
        this.screen = screen;
        this.books = books;
        this.parent = parent;
    }
    @Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException  {
		final List books = this.books;
		final RowGroup group = new RowGroup(this.screen);
		group.setTitle(StringFormatter.context.getString(R.string.allBooks));
		// This subtitle is the text shown when the list is empty.
		group.setSubtitle(StringFormatter.context.getString(R.string.noBooksInLibrary));
		group.setListener(this.parent);
		// A fresh copy of this action, holding the same list, is handed to each row as its return
		// point.
		final AllBooksAction allBooksAction = new AllBooksAction(this.menu, this.screen, (List)books, this.parent);
		for (final Book book : (Iterable<Book>)books) {
			final BookListItemView itemView = new BookListItemView(this.screen);
			itemView.setBook(book);
			itemView.setShowArrow(true);
			itemView.setListener(new BookItemAction(this.menu, book, this.screen, allBooksAction, (List)books, this.parent));
			group.addRow(itemView);
		}
		// restoreBook replaces the current screen instead of stacking a new one.
		this.screen.restoreBook(group);
	}
}
