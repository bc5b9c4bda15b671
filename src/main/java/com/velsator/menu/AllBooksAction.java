/*
 * Rebuilds a fixed list of books and shows it in place of the current screen, so a book's menu can
 * lead back to a fresh copy of the list it came from. MainMenu.buildBooksMenu builds all the rows.
 */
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

final class AllBooksAction implements Action
{
    private MainMenu menu;
    private final ReaderView screen;
    /**
     * Raw list that is passed unchanged to each rebuilt list and to each of its book rows.
     */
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
		// returnToGroup replaces the current screen instead of stacking a new one.
		this.screen.returnToGroup(MainMenu.buildBooksMenu(this.menu, this.books, this.screen, this.parent));
	}
}
