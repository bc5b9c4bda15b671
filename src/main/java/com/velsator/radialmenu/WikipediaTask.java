/*
 * Menu action that forwards to the controller's openWikipedia. ReaderMenu binds it to the
 * wikipedia icon, and exceptions reach the caller of run.
 */
package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

import java.io.IOException;

final class WikipediaTask implements Action {
    private final ReaderController mReaderController;

    WikipediaTask(ReaderController controller) {
        mReaderController = controller;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
            mReaderController.openWikipedia();
    }
}
