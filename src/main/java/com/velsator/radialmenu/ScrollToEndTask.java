/*
 * Passes BrightnessController.ROTATE_AUTO to the reader controller's setRotation each time it
 * runs. It keeps no state beyond the controller it was built with, so one instance can run
 * repeatedly.
 */
package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.library.BrightnessController;
import com.velsator.reader.ReaderController;

import java.io.IOException;

/**
 * Menu action that turns on automatic rotation.
 */
final class ScrollToEndTask implements Action {
    private final ReaderController mReaderController;

    ScrollToEndTask(ReaderController controller) {
        mReaderController = controller;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
            mReaderController.setRotation(BrightnessController.ROTATE_AUTO);
    }
}
