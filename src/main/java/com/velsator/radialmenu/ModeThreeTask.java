package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

/**
 * Menu action that sets scroll mode 3, then hides the menu bar.
 */
final class ModeThreeTask implements Action {
    private final ReaderController controller;

    ModeThreeTask(ReaderController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() throws IllegalAccessException, InstantiationException {
            controller.setScrollMode(3);
            controller.hideMenuBar();
    }
}
