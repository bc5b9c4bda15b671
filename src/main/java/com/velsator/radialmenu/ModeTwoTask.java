package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

/**
 * Menu action that sets scroll mode 2, then hides the menu bar.
 */
final class ModeTwoTask implements Action {

    private final ReaderController controller;

    ModeTwoTask(ReaderController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() throws IllegalAccessException, InstantiationException {
            controller.setScrollMode(2);
            controller.hideMenuBar();
    }
}
