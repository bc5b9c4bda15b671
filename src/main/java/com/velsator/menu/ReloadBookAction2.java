/*
 * Action that rebuilds the book's jump menu through BookMenuFactory.buildJumpMenu and passes it to
 * the host view's updateGroup on each run.
 */
package com.velsator.menu;

import com.velsator.reader.ReaderView;
import com.velsator.database.entities.Book;
import com.velsator.events.Action;

import java.io.IOException;

/**
 * Shows the book's Jump to menu again on the host view.
 */
final class ReloadBookAction2 implements Action {

    private BookMenuFactory reader;
	private final ReaderView host;

    private final Book book;
    private final Action next;

    ReloadBookAction2(BookMenuFactory reader, ReaderView host, Book book, Action next) {
        this.reader = reader;
        this.host = host;
        this.book = book;
        this.next = next;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {

        // Building the menu inside run rather than in the constructor means each run gets a new
        // group for the same book and next action.
        host.updateGroup(BookMenuFactory.buildJumpMenu(reader, host, book, next));

    }
}
