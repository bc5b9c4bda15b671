package com.velsator.menu;

import com.velsator.database.entities.Book;
import com.velsator.epub.EpubException;
import com.velsator.events.Action;
import com.velsator.library.BookLibrary;
import com.velsator.library.DocumentParser;

import java.io.IOException;

import org.json.JSONException;

/**
 * Sets a book's rate from the zoom level. A new, unindexed book is parsed with that size; other
 * books locate the rate from the index.
 */
final class SetZoomAction
implements Action {
    private RateBookAction presenter;
    private final Book book;
    private final int rating;
    private final Action listener;

    SetZoomAction(RateBookAction presenter, Book book, int zoom, Action listener) {
        this.presenter = presenter;
        this.book = book;
        this.rating = zoom;
        this.listener = listener;
    }

    @Override
    public final void run() throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {
        if (this.book.isNew()) {
            // Without an index, locate cannot be used, so the raw zoom is stored and a parse is
            // triggered.
            if (!DocumentParser.instance.isRegistered(this.book.globalId)) {
                // The holder's book size is set before parsing, so the parse uses the new value.
                this.presenter.owner.book.rate = this.rating;
                this.book.rate = this.rating;
                DocumentParser.instance.register(this.presenter.owner.book);
            } else {
                this.book.rate = DocumentParser.instance.rateBook(this.book.globalId, this.rating);
            }
        } else {
            this.book.rate = DocumentParser.instance.rateBook(this.book.globalId, this.rating);
        }
        // New books are not saved here; only existing ones are persisted.
        if (!this.book.isNew()) {
            BookLibrary.saveBook(this.book);
        }
        this.listener.run();
    }
}
