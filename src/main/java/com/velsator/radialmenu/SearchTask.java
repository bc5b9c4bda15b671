/*
 * Menu action that forwards to the controller's searchText. Exceptions from that call are not
 * caught and reach the caller of run.
 */
package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

import java.io.IOException;

final class SearchTask implements Action {
    private final ReaderController mReaderController;

    SearchTask(ReaderController controller) {
        mReaderController = controller;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
            mReaderController.searchText();
    }

}
