/*
 * Builds the menu for one library group through MainMenu.buildGroupMenu each time it runs.
 */
package com.velsator.menu;

import com.velsator.database.entities.Group;
import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

import java.io.IOException;

/**
 * Replaces the current page with the books of one library group.
 */
final class ShowFileAction
implements Action {
    private MainMenu presenter;
    private final ReaderView screen;
    private final Group group;
    private final Action listener;

    /**
     * The parameter named chapter is the library group whose books are listed.
     */
    ShowFileAction(MainMenu presenter, ReaderView screen, Group chapter, Action listener) {
        this.presenter = presenter;
        this.screen = screen;
        this.group = chapter;
        this.listener = listener;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // With returnToGroup the group's books take over the current page instead of stacking on
        // top of it.
        this.screen.returnToGroup(MainMenu.buildGroupMenu(this.presenter, this.group, this.screen, this.listener));
    }
}
