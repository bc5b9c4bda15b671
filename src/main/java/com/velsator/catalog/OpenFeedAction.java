package com.velsator.catalog;

import com.velsator.epub.EpubException;
import com.velsator.events.Action;
import com.velsator.library.SettingsHolder;
import com.velsator.reader.ReaderView;

import java.io.IOException;

import org.json.JSONException;

/**
 * With no download folder set, the first-download dialog asks for one and gets next; otherwise the
 * download starts and next runs directly.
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
