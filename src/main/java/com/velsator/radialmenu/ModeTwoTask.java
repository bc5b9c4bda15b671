package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

/**
 * Menu action that sets brightness mode 2, then clears the current selection.
 */
final class ModeTwoTask implements Action {

    private final ReaderController controller;

    ModeTwoTask(ReaderController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() throws IllegalAccessException, InstantiationException {
            controller.setBrightness(2);
            controller.dismissMenu();
    }
}
