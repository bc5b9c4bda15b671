/*
 * Builds the author list when it is first entered from the main menu and pushes it as a new
 * screen. Its body matches AuthorsAction except for the last step: rows show each author's name,
 * book count and icon, and open AuthorBooksAction.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.database.entities.Author;
import com.velsator.events.Action;
import com.velsator.events.LabeledItemView;
import com.velsator.events.RowGroup;
import com.velsator.library.BookLibrary;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;

import java.io.IOException;
import java.util.List;

final class AuthorsItemAction implements Action
{
    private MainMenu menu;
    private final ReaderView screen;
    private final Action parent;

    AuthorsItemAction(final MainMenu menu, final ReaderView screen, final Action parent) {
        this.menu = menu;
        this.screen = screen;
        this.parent = parent;
    }
    @Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
		final RowGroup group = new RowGroup(this.screen);
		group.setTitle(StringFormatter.context.getString(R.string.authors));
		group.setSubtitle(StringFormatter.context.getString(R.string.noAuthorsInLibrary));
		// Back from this list runs the parent passed in, which MainMenu.buildMenu supplies as its
		// ShowPagesAction.
		group.setListener(this.parent);
		// Author screens return through AuthorsAction, which rebuilds this list in place with
		// returnToGroup.
		final AuthorsAction authorsAction = new AuthorsAction(this.menu, this.screen, this.parent);
		List authors = BookLibrary.instance.getAuthors();
		// There is one row per author, in the order getAuthors returns them; an empty list adds no
		// rows.
		for (final Author author : (Iterable<Author>)authors) {
			final LabeledItemView itemView = new LabeledItemView();
			itemView.setTitle(author.getFullName());
			// For example, an author with 2 books gets "2 " and the plural books string; only a
			// size of exactly 1 picks the singular.
			itemView.setSubtitle(new StringBuilder(String.valueOf(author.getBooks().size())).append(" ").append((author.getBooks().size() == 1) ? StringFormatter.context.getString(R.string.book) : StringFormatter.context.getString(R.string.books)).toString());
			itemView.setCover(BitmapLoader.load(R.drawable.authors));
			itemView.setShowArrow(true);
			itemView.setListener(new AuthorBooksAction(this.menu, this.screen, author, authorsAction));
			group.addRow(itemView);
		}
		// openGroup stacks a new screen, so back from it goes to the main menu.
		this.screen.openGroup(group);
	}
}
