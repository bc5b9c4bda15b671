package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

import java.io.IOException;

/**
 * Menu action that jumps to a large page index, which is intended as the end.
 */
final class ScrollToEndTask implements Action {
    private final ReaderController mReaderController;

    ScrollToEndTask(ReaderController controller) {
        mReaderController = controller;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
            // 12345 is passed as the page index, so ReaderController has to handle an index past
            // the end.
            mReaderController.setPageIndex(12345);
    }
}
