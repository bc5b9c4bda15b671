/*
 * Builds a fresh BookMenuFactory on each run and stacks the menu it returns over the current page.
 */
package com.velsator.menu;

import com.velsator.database.entities.Book;
import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

import java.io.IOException;

/**
 * Shows the book menu for one document as a new screen.
 */
final class ShowChapterAction
implements Action {
    private MainMenu presenter;
    private final ReaderView screen;
    private final Action listener;
    private final Book document;

    ShowChapterAction(MainMenu presenter, ReaderView screen, Action listener, Book document) {
        this.presenter = presenter;
        this.screen = screen;
        this.listener = listener;
        this.document = document;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // A new factory is made for each run, so no factory state carries over between openings.
        BookMenuFactory factory = new BookMenuFactory();
        // openGroup keeps the current page under the new one; the listener is passed into the book
        // menu.
        this.screen.openGroup(factory.buildBookMenu(this.screen, this.listener, this.document));
    }
}
