package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

/**
 * Menu action that sets brightness mode 3, then clears the current selection.
 */
final class ModeThreeTask implements Action {
    private final ReaderController controller;

    ModeThreeTask(ReaderController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() throws IllegalAccessException, InstantiationException {
            controller.setBrightness(3);
            controller.dismissMenu();
    }
}
