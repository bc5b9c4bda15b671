/*
 * Builds the genre list when it is entered from the main menu and pushes it as a new screen. Only
 * genres that GenreCatalog reports as non-empty get a row, each showing the name, the book count
 * and the genres icon.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.events.Action;
import com.velsator.events.LabeledItemView;
import com.velsator.events.RowGroup;
import com.velsator.library.GenreCatalog;
import com.velsator.library.StringFormatter;
import com.velsator.model.Genre;
import com.velsator.reader.ReaderView;

import java.io.IOException;
import java.util.List;

final class GenresAction implements Action
{
    private MainMenu menu;
    private final ReaderView screen;
    private final Action parent;

    GenresAction(final MainMenu menu, final ReaderView screen, final Action parent) {
        this.menu = menu;
        this.screen = screen;
        this.parent = parent;
    }
    @Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
		final RowGroup group = new RowGroup(this.screen);
		group.setTitle(StringFormatter.context.getString(R.string.allGenres));
		group.setListener(this.parent);
		// Every genre row returns through this AllGenresAction, which rebuilds the list in place
		// with the same parent.
		final AllGenresAction allGenresAction = new AllGenresAction(this.menu, this.screen, this.parent);
		List genres = GenreCatalog.getInstance().getNonEmptyGenres();
		for (final Genre genre : (Iterable<Genre>)genres) {
			final LabeledItemView itemView = new LabeledItemView();
			itemView.setTitle(genre.getName());
			// A genre with 1 book gets the singular string; any other size gets the plural.
			itemView.setSubtitle(new StringBuilder(String.valueOf(genre.getBooks().size())).append(" ").append((genre.getBooks().size() == 1) ? StringFormatter.context.getString(R.string.book) : StringFormatter.context.getString(R.string.books)).toString());
			itemView.setCover(BitmapLoader.load(R.drawable.genres));
			itemView.setShowArrow(true);
			itemView.setListener(new GenreBooksAction(this.menu, this.screen, genre, allGenresAction));
			group.addRow(itemView);
		}
		// Because the list is pushed rather than swapped in, back from here runs the parent, which
		// is the main menu's ShowPagesAction.
		this.screen.openGroup(group);
	}
}
