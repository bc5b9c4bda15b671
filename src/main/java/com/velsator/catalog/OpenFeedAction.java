package com.velsator.catalog;

import com.velsator.epub.EpubException;
import com.velsator.events.Action;
import com.velsator.library.SettingsHolder;
import com.velsator.reader.ReaderView;

import java.io.IOException;

import org.json.JSONException;

/**
 * An empty apiKey routes to CatalogBuilder.startDownload, which receives next. Any other key
 * clears the book's pending state and runs next directly.
 */
final class OpenFeedAction implements Action {
    private final ReaderView view;
    private final Action next;
    private final Book book;

    OpenFeedAction(ReaderView view2, Action action, Book book2) {
        view = view2;
        next = action;
        book = book2;
    }

    @Override
    public final void run() throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {
        if ("".equals(SettingsHolder.INSTANCE.getSettings().downloadFolder)) {
            CatalogBuilder.showFirstDownloadDialog(view, next, book);
            return;
        }
        CatalogBuilder.startDownload(book);
        next.run();
    }
}
