package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.library.BrightnessController;
import com.velsator.reader.ReaderController;

import java.io.IOException;

/**
 * Menu action that hands the fixed value 270 to the controller's setRotation each time it runs.
 */
final class RotateReaderAction implements Action {

    private final ReaderController host;

    RotateReaderAction(final ReaderController host) {
        this.host = host;
    }

    @Override
    public void run() throws IOException, IllegalAccessException, InstantiationException {
        host.setRotation(BrightnessController.ROTATE_270);
    }
}
