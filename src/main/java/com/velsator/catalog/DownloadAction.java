package com.velsator.catalog;

import com.velsator.FoliantActivity;
import com.velsator.events.Action;
import com.velsator.model.Button;
import com.velsator.reader.PageView2;
import com.velsator.reader.ReaderView;

import java.io.IOException;

/**
 * Shows a page with a single Download button. The button's action gets both onDone and next, and
 * which one runs is decided by the download folder check when the button is pressed.
 */
final class DownloadAction implements Action {
    private final Book book;
    private final Action onDone;
    private final ReaderView view;
    private final Action next;

    DownloadAction(Book book2, Action action, ReaderView view2, Action action2) {
        book = book2;
        onDone = action;
        view = view2;
        next = action2;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        PageView2 page = new PageView2(book, onDone);
        Button button = new Button("Download");
        button.listener = new OpenDownloadAction(this, view, next, book, onDone);
        page.addItem(button);
        FoliantActivity.reader.setPage(page);
    }
}
