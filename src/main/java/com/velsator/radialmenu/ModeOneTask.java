package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

/**
 * Menu action that sets brightness mode 1, then clears the current selection.
 */
final class ModeOneTask implements Action {

    private final ReaderController controller;

    ModeOneTask(ReaderController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() throws IllegalAccessException, InstantiationException {
            controller.setBrightness(1);
            controller.dismissMenu();
    }

}
