/*
 * Shares one quote's text, titled with its book's title, through FoliantActivity.shareText.
 */
package com.velsator.menu;

import com.velsator.FoliantActivity;
import com.velsator.database.entities.Book;
import com.velsator.database.entities.Quote;
import com.velsator.events.Action;

final class OpenUrlCallback implements Action {
    private BookMenuFactory owner;
    private final Book book;
    private final Quote quote;

    OpenUrlCallback(BookMenuFactory owner, Book book, Quote quote) {
        this.owner = owner;
        this.book = book;
        this.quote = quote;
    }

    @Override
    public final void run() {
        // Both book and quote are used without null checks, so both must be non-null when the
        // action runs.
        FoliantActivity.shareText(this.book.title, this.quote.text);
    }
}
