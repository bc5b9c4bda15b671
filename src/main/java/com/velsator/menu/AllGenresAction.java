/*
 * Rebuilds the genre list, with one row per genre that GenreCatalog reports as non-empty, and
 * shows it on the current screen. Each row opens that genre's books through GenreBooksAction,
 * whose back action is a fresh AllGenresAction. Leaving a genre's books therefore rebuilds this
 * list and picks up changed counts.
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

final class AllGenresAction implements Action
{
    private MainMenu menu;
    private final ReaderView screen;
    private final Action parent;

    AllGenresAction(final MainMenu menu, final ReaderView screen, final Action parent) {
        this.menu = menu;
        this.screen = screen;
        this.parent = parent;
    }
    @Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException  {
		final RowGroup group = new RowGroup(this.screen);
		group.setTitle(StringFormatter.context.getString(R.string.allGenres));
		group.setListener(this.parent);
		// Every genre row shares this instance as its way back; because it keeps the same parent,
		// back from the rebuilt list still reaches the screen that first opened genres.
		final AllGenresAction allGenresAction = new AllGenresAction(this.menu, this.screen, this.parent);
		List genres = GenreCatalog.getInstance().getNonEmptyGenres();
		for (final Genre genre : (Iterable<Genre>)genres) {
			final LabeledItemView itemView = new LabeledItemView();
			itemView.setTitle(genre.getName());
			// The subtitle is the count, a space and a word: a genre with 1 book gets the singular
			// book string, while 0 or 3 books get the plural.
			itemView.setSubtitle(new StringBuilder(String.valueOf(genre.getBooks().size())).append(" ").append((genre.getBooks().size() == 1) ? StringFormatter.context.getString(R.string.book) : StringFormatter.context.getString(R.string.books)).toString());
			itemView.setCover(BitmapLoader.load(R.drawable.genres));
			itemView.setShowArrow(true);
			itemView.setListener(new GenreBooksAction(this.menu, this.screen, genre, allGenresAction));
			group.addRow(itemView);
		}
		// returnToGroup is used here, while GenresAction opens the same list with openGroup.
		this.screen.returnToGroup(group);
	}
}
