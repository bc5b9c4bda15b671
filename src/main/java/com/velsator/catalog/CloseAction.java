/*
 * Action that makes view the reader's current page, clears its selection, and then updates it with
 * the given row group.
 */
package com.velsator.catalog;

import com.velsator.FoliantActivity;
import com.velsator.events.Action;
import com.velsator.events.RowGroup;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class CloseAction implements Action {
    private final ReaderView view;
    private final RowGroup group;

    CloseAction(ReaderView view2, RowGroup rowGroup) {
        view = view2;
        group = rowGroup;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // The page switch comes first, so the selection is cleared and the group updated on the
        // view now shown.
        FoliantActivity.reader.setPage(view);
        view.clearSelection();
        view.updateGroup(group);
    }
}
