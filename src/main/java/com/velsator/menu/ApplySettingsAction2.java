/*
 * Action that hands a book file and a follow-up action to the file runner of its FileListBuilder
 * owner when it runs.
 */
package com.velsator.menu;

import com.velsator.model.BookFile;
import com.velsator.events.Action;

import java.io.IOException;

/**
 * Passes the book file and the follow-up action to the owner's opener.
 */
final class ApplySettingsAction2 implements Action {

    private FileListBuilder owner;
	private final BookFile book;
    private final Action next;

    ApplySettingsAction2(FileListBuilder owner, BookFile book, Action next) {
        this.owner = owner;
        this.book = book;
        this.next = next;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {

        // The runner is fetched from the owner on each run rather than kept at construction, so
        // whatever runner the owner holds then is used.
        owner.getFileRunner().run(book, next);
    }
}
