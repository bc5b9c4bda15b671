package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

/**
 * Menu action that sets scroll mode 1, then hides the menu bar.
 */
final class ModeOneTask implements Action {

    private final ReaderController controller;

    ModeOneTask(ReaderController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() throws IllegalAccessException, InstantiationException {
            controller.setScrollMode(1);
            controller.hideMenuBar();
    }

}
