/*
 * An Action that removes a book from the BookLibrary singleton, passing false as removeBook's
 * second argument, and then runs the next action.
 */
package com.velsator.menu;

import com.velsator.database.entities.Book;
import com.velsator.events.Action;
import com.velsator.library.BookLibrary;
import com.velsator.epub.EpubException;

import java.io.IOException;

import org.json.JSONException;

final class ClearCacheAction implements Action {
    ClearCacheAction(ConfirmDeleteBookDialog dialog, Book book, Action next) {
        this.dialog = dialog;
        this.book = book;
        this.next = next;
    }

    private ConfirmDeleteBookDialog dialog;

    private final Book book;

    private final Action next;

    @Override
    public final void run()
            throws EpubException, IOException, IllegalAccessException,
            InstantiationException, JSONException {
        // Removal comes first, so if removeBook throws, next does not run.
        BookLibrary.instance.removeBook(book, false);
        next.run();
    }
}
