/*
 * Menu action that forwards to the controller's shareSelection. ReaderMenu binds it to the share
 * icon, and exceptions reach the caller of run.
 */
package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

import java.io.IOException;

final class ShareTask implements Action {

    private final ReaderController mReaderController;

    ShareTask(ReaderController controller) {
        mReaderController = controller;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
            mReaderController.shareSelection();
    }
}
