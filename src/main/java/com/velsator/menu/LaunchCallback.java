/*
 * Wraps a single call that opens a bookmark in the reader.
 */
package com.velsator.menu;

import com.velsator.database.entities.Book;
import com.velsator.database.entities.Bookmark;
import com.velsator.epub.EpubException;
import com.velsator.reader.ReaderView;
import com.velsator.events.Action;

import java.io.IOException;

/**
 * Deferred action that opens a bookmark in the reader; all arguments are captured at construction
 * and forwarded unchanged to BookMenuFactory.readBook.
 */
final class LaunchCallback implements Action {
    private BookMenuFactory owner;
    private final ReaderView context;
    private final Book book;
    private final Bookmark bookmark;
    private final Action callback;

    LaunchCallback(BookMenuFactory owner, ReaderView context, Book book, Bookmark quote, Action callback) {
        this.owner = owner;
        this.context = context;
        this.book = book;
        this.bookmark = quote;
        this.callback = callback;
    }

    @Override
    public final void run() throws EpubException, IOException, IllegalAccessException, InstantiationException {
        // Any exception from readBook propagates out of run to whoever triggers this action. The
        // context, book, bookmark and callback are the same references captured at construction.
        BookMenuFactory.readBook(this.context, this.book, this.bookmark, this.callback);
    }
}
