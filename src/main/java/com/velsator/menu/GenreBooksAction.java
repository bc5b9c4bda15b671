/*
 * Lists the books of one genre as a new screen, with the same row layout as the author book list.
 * Each book row runs BookItemAction, whose way back is an AllBooksAction over this genre's list.
 * Leaving a book menu therefore rebuilds only this genre's books.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.database.entities.Book;
import com.velsator.events.Action;
import com.velsator.events.BookListItemView;
import com.velsator.events.RowGroup;
import com.velsator.library.StringFormatter;
import com.velsator.model.Genre;
import com.velsator.reader.ReaderView;

import java.io.IOException;
import java.util.List;

final class GenreBooksAction implements Action
{
    private MainMenu menu;
    private final ReaderView screen;
    private final Genre genre;
    private final Action parent;

    GenreBooksAction(final MainMenu menu, final ReaderView screen, final Genre genre, final Action parent) {
        this.menu = menu;
        this.screen = screen;
        this.genre = genre;
        this.parent = parent;
    }
    @Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException  {
		final Genre genre = this.genre;
		final List books = genre.getBooks();
		final RowGroup group = new RowGroup(this.screen);
		group.setTitle(StringFormatter.context.getString(R.string.allBooks));
		group.setSubtitle(StringFormatter.context.getString(R.string.noBooksInLibrary));
		group.setListener(this.parent);
		// The rebuilt list keeps this.parent, which GenresAction and AllGenresAction set to an
		// AllGenresAction, so back from it returns to a rebuilt genre list.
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
