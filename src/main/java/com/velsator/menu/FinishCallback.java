/*
 * Deletes a book file, removes its library entry when one was given, then optionally notifies a
 * callback.
 */
package com.velsator.menu;

import com.velsator.model.BookFile;
import com.velsator.database.entities.Book;
import com.velsator.epub.EpubException;
import com.velsator.library.BookLibrary;
import com.velsator.events.Action;

import java.io.IOException;

import org.json.JSONException;

final class FinishCallback implements Action {
    private DeleteFileAction owner;
    private final BookFile file;
    private final Book book;
    private final Action callback;

    FinishCallback(DeleteFileAction owner, BookFile bookFile, Book book, Action callback) {
        this.owner = owner;
        this.file = bookFile;
        this.book = book;
        this.callback = callback;
    }

    @Override
    public final void run() throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {
        // The file goes first; if its delete throws, the library entry is left as it was and the
        // callback does not run.
        this.file.delete();
        if (this.book != null) {
            // Book and callback are both optional, and each null is simply skipped.
            BookLibrary.instance.removeBook(this.book, false);
        }
        if (this.callback != null) {
            this.callback.run();
        }
    }
}
