/*
 * Removes a book from the library, then redraws the current page with the books menu built from
 * the list given at construction.
 */
package com.velsator.menu;

import com.velsator.database.entities.Book;
import com.velsator.events.Action;
import com.velsator.library.BookLibrary;
import com.velsator.reader.ReaderView;

import java.io.IOException;
import java.util.List;

final class ShowBookListAction
implements Action {
    /**
     * Only its menu field is read, to build the books menu.
     */
    private BookItemAction presenter;
    private final Book book;
    private final ReaderView screen;
    private final List books;
    private final Action listener;

    ShowBookListAction(BookItemAction presenter, Book book, ReaderView screen, List books, Action listener) {
        this.presenter = presenter;
        this.book = book;
        this.screen = screen;
        this.books = books;
        this.listener = listener;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // The flag is false here, while CloseDocumentAction passes true to the same call.
        BookLibrary.instance.removeBook(this.book, false);
        // The menu is built from the list captured at construction; this method does not take the
        // book out of that list.
        this.screen.updateGroup(MainMenu.buildBooksMenu(this.presenter.menu, this.books, this.screen, this.listener));
    }
}
