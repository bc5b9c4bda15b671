/*
 * Action whose run closes the reader by calling closeReader on the static reader that
 * FoliantActivity holds.
 */
package com.velsator.reader;

import com.velsator.FoliantActivity;
import com.velsator.events.Action;

/**
 * Closes the reader
 */
final class ActivityCallAction implements Action {

    private ReaderView dest;

    ActivityCallAction(ReaderView dest) {
        this.dest = dest;
    }

    @Override
    public final void run() {
        FoliantActivity.reader.closeReader();
    }
};
