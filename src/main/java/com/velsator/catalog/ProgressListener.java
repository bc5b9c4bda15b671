/*
 * Shows library download progress on the catalog row linked to the book, with a progress bar and a
 * download badge while the download runs.
 */
package com.velsator.catalog;

import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.events.TextRow;

final class ProgressListener implements com.velsator.database.entities.ProgressListener {
  private final Book book;

  ProgressListener(Book book) {
    this.book = book;
  }

  @Override
  public final void onProgress(float progress) {
    TextRow progressItem = book.progressItem;
    // Returns early once the row link has been cleared or if it was never set.
    if (progressItem == null) {
      return;
    }

    if ((progress > 0.0F) && (!progressItem.isShowProgress())) {
      progressItem.setShowProgress(true);
    }
    progressItem.setBadge(BitmapLoader.load(R.drawable.download_small));
    progressItem.setProgress(progress);
    // Progress above 99 counts as done: the bar hides, the badge switches to the in-library mark,
    // and the row link is dropped so later calls return early.
    if (progress > 99.0F) {
      progressItem.setShowProgress(false);
      progressItem.setBadge(BitmapLoader.load(R.drawable.plus));
      book.progressItem = null;
    }
  }
}
