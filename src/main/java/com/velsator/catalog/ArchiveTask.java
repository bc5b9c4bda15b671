/*
 * A Runnable that acts only when the database book has a URL: it registers the catalog book with
 * DocumentParser if its globalId is not yet registered, and otherwise asks DocumentParser to
 * download that globalId.
 */
package com.velsator.catalog;

import com.velsator.library.DocumentParser;

final class ArchiveTask implements Runnable {
    private final com.velsator.database.entities.Book dbBook;
    private final Book book;

    ArchiveTask(com.velsator.database.entities.Book bookVar, Book bookVar2) {
        dbBook = bookVar;
        book = bookVar2;
    }

    @Override
    public final void run() {
        // Any exception from registering or downloading is dropped, so run never throws.
        try {
            if (dbBook.url != null) {
                if (!DocumentParser.instance.isRegistered(book.globalId)) {
                    // A newly registered book gets a download count of 1, set before register so
                    // the registered book carries it.
                    book.downloads = 1;
                    DocumentParser.instance.register(book);
                } else {
                    DocumentParser.instance.downloadBook(book.globalId);
                }
            }
        } catch (Exception e) {
        }
    }
}
