/*
 * Runs once the user picks a folder for a first download. It stores the folder's path as the
 * download folder, saves the settings, starts the book's download, and then runs the callback,
 * whose errors are only printed.
 */
package com.velsator.catalog;

import com.velsator.model.BookFile;
import com.velsator.events.Action;
import com.velsator.menu.ActionRunner;
import com.velsator.library.SettingsHolder;

final class ImportCallback implements ActionRunner {
  private ChooseFolderAction chooser;
  private final Book book;
  private final Action callback;

  ImportCallback(ChooseFolderAction chooser, Book book, Action callback) {
    this.chooser = chooser;
    this.book = book;
    this.callback = callback;
  }

  @Override
  public final void run(BookFile file, Action action) throws IllegalAccessException, InstantiationException {
    SettingsHolder.INSTANCE.getSettings().downloadFolder = file.getPath();
    SettingsHolder.INSTANCE.save();

    CatalogBuilder.startDownload(this.book);
    try {
      this.callback.run();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
