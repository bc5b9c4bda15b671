package com.velsator.catalog;

import com.velsator.FoliantActivity;
import com.velsator.epub.EpubException;
import com.velsator.events.Action;
import com.velsator.library.SettingsHolder;
import com.velsator.reader.ReaderView;

import java.io.IOException;

import org.json.JSONException;

/**
 * Brings view back to the front before the download folder check, so the download page closes on
 * either branch. With no folder set, the first-download dialog asks for one and gets next;
 * otherwise the download starts and onDone runs, not next.
 */
final class OpenDownloadAction implements Action {
    private DownloadAction owner;
    private final ReaderView view;
    private final Action next;
    private final Book book;
    private final Action onDone;

    OpenDownloadAction(DownloadAction action, ReaderView view2, Action action2, Book book2, Action action3) {
        owner = action;
        view = view2;
        next = action2;
        book = book2;
        onDone = action3;
    }

    @Override
    public final void run() throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {
        FoliantActivity.reader.setPage(view);
        if ("".equals(SettingsHolder.INSTANCE.getSettings().downloadFolder)) {
            CatalogBuilder.showFirstDownloadDialog(view, next, book);
            return;
        }
        CatalogBuilder.startDownload(book);
        onDone.run();
    }
}
