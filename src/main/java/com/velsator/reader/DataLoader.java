/*
 * Background job that fetches a book's rate, comment count and download count by its global id and
 * copies them onto the PageView2's book. It then tells the page the info has loaded and rebuilds
 * and redraws it.
 */
package com.velsator.reader;

import com.velsator.catalog.Book;
import com.velsator.library.DocumentParser;

final class DataLoader implements Runnable {
    
    private PageView2 owner;

    DataLoader(PageView2 c) {
        owner = c;
    }

    @Override
    public final void run() {
        try {
            Book b = DocumentParser.instance.loadBookInfo(owner.book.globalId);
            owner.book.rate = b.rate;
            owner.book.comments = b.comments;
            owner.book.downloads = b.downloads;
        } catch (Exception e) {
        }
        finally {
            // Runs from finally, so the page is marked loaded and redrawn even when the fetch
            // fails; the book then keeps its previous values.
            owner.onInfoLoaded();
            try {
                owner.buildInfo();
                owner.drawCover();
                owner.canvas.redraw();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
};
