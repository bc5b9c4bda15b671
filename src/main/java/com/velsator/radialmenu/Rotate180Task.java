/*
 * Menu action that passes BrightnessController.ROTATE_180 to the controller's setRotation. Any
 * IOException or reflection exception from that call goes to whoever runs the action.
 */
package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.library.BrightnessController;
import com.velsator.reader.ReaderController;

import java.io.IOException;

final class Rotate180Task implements Action {

    private final ReaderController mReaderController;

    Rotate180Task(ReaderController controller) {
        mReaderController = controller;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
            mReaderController.setRotation(BrightnessController.ROTATE_180);
    }
}
