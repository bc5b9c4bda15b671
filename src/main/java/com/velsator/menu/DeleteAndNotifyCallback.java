/*
 * Deletes one bookmark through AnnotationManager.INSTANCE and then runs the stored callback.
 */
package com.velsator.menu;

import com.velsator.database.entities.Bookmark;
import com.velsator.epub.EpubException;
import com.velsator.library.AnnotationManager;
import com.velsator.events.Action;

import java.io.IOException;

import org.json.JSONException;

final class DeleteAndNotifyCallback implements Action {
    private BookMenuFactory owner;
    private final Bookmark bookmark;
    private final Action callback;

    DeleteAndNotifyCallback(BookMenuFactory owner, Bookmark quote, Action callback) {
        this.owner = owner;
        this.bookmark = quote;
        this.callback = callback;
    }

    @Override
    public final void run() throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {
        AnnotationManager.INSTANCE.delete(this.bookmark);
        // Runs only after the delete returns, so the callback sees the bookmark already gone; if
        // the delete throws, the callback is skipped. Callback has no null check here, so it must
        // be non-null.
        this.callback.run();
    }
}
