/*
 * Removes a quote from its book and then runs the stored callback.
 */
package com.velsator.menu;

import com.velsator.database.entities.Book;
import com.velsator.database.entities.Quote;
import com.velsator.epub.EpubException;
import com.velsator.events.Action;

import java.io.IOException;

import org.json.JSONException;

final class SelectAndNotifyCallback implements Action {
    private BookMenuFactory owner;
    private final Book sourceItem;
    private final Quote quote;
    private final Action callback;

    SelectAndNotifyCallback(BookMenuFactory owner, Book book, Quote quote, Action callback) {
        this.owner = owner;
        this.sourceItem = book;
        this.quote = quote;
        this.callback = callback;
    }

    @Override
    public final void run() throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {
        // The removal goes through the book object itself; if it throws, the callback does not
        // run.
        this.sourceItem.removeQuote(this.quote);
        // Callback has no null check here, so it must be non-null.
        this.callback.run();
    }
}
