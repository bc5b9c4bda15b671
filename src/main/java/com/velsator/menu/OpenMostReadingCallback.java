/*
 * When run, fetches the owner's books and opens a books menu for them.
 */
package com.velsator.menu;

import com.velsator.reader.ReaderView;
import com.velsator.events.Action;

import java.io.IOException;

final class OpenMostReadingCallback implements Action {
    private MainMenu owner;
    private final ReaderView context;
    private final Action callback;

    OpenMostReadingCallback(MainMenu owner, ReaderView context, Action callback) {
        this.owner = owner;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // The books are read from owner.repository at run time, not at construction, so the menu
        // reflects the repository when the action fires.
        this.context.openGroup(MainMenu.buildBooksMenu(this.owner, this.owner.repository.getBooks(), this.context, this.callback));
    }
}
