/*
 * Opens a file browser limited to book files, with its add button labeled to use the shown folder.
 * Choosing a folder runs ImportCallback, which saves that folder as the download folder and starts
 * the book's download.
 */
package com.velsator.catalog;

import com.velsator.R;
import com.velsator.events.Action;
import com.velsator.menu.FileListBuilder;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class ChooseFolderAction
        implements Action {
  private final ReaderView navigator;
  private final Action listener;
  private final Book book;

  ChooseFolderAction(ReaderView navigator, Action listener, Book book) {
    this.navigator = navigator;
    this.listener = listener;
    this.book = book;
  }

  @Override
  public final void run()
          throws IOException, IllegalAccessException, InstantiationException {
    FileListBuilder listBuilder = new FileListBuilder();
    listBuilder.enableAddButton();
    listBuilder.setAddButtonLabel(StringFormatter.context.getString(R.string.useThisFolder));
    listBuilder.disableNonBookFiles();
    // The chooser passes itself, the book and the listener, so the callback can finish the
    // download flow.
    listBuilder.setFolderRunner(new ImportCallback(this, book, listener));
    this.navigator.openGroup(listBuilder.buildRootList(this.navigator, this.listener));
  }
}
