/*
 * Removes one book from the library, then runs the supplied follow-up action.
 */
package com.velsator.menu;

import com.velsator.database.entities.Book;
import com.velsator.epub.EpubException;
import com.velsator.events.Action;
import com.velsator.library.BookLibrary;

import java.io.IOException;

import org.json.JSONException;

final class CloseDocumentAction
implements Action {
    private ConfirmDeleteBookAndSourceDialog sessionHolder;
    private final Book document;
    private final Action listener;

    CloseDocumentAction(ConfirmDeleteBookAndSourceDialog sessionHolder, Book document, Action listener) {
        this.sessionHolder = sessionHolder;
        this.document = document;
        this.listener = listener;
    }

    @Override
    public final void run() throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {
        // The flag is true here, while ShowBookListAction passes false to the same call; what the
        // flag changes is decided inside BookLibrary.
        BookLibrary.instance.removeBook(this.document, true);
        // Runs only after removeBook returns; an exception from the removal skips it.
        this.listener.run();
    }
}
