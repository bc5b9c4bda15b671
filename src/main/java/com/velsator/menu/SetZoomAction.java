package com.velsator.menu;

import com.velsator.database.entities.Book;
import com.velsator.epub.EpubException;
import com.velsator.events.Action;
import com.velsator.library.BookLibrary;
import com.velsator.library.DocumentParser;

import java.io.IOException;

import org.json.JSONException;

/**
 * Rates a book. A new book that the community service does not know yet is registered with the
 * rating; other books send it and take the new average rate.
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
            // An unregistered book cannot be rated yet, so it is registered with the rating.
            if (!DocumentParser.instance.isRegistered(this.book.globalId)) {
                // The catalog book carries the rating to the service when it is registered.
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
