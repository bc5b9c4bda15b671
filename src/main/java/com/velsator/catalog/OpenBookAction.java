/*
 * When its row is chosen, clears the row's selection and opens the entry's link through
 * FoliantActivity.openUrl.
 */
package com.velsator.catalog;

import com.velsator.FoliantActivity;
import com.velsator.events.Action;
import com.velsator.events.TextRow;

final class OpenBookAction
        implements Action {
  private CatalogBuilder builder;
  private final TextRow item;
  private final FeedLink link;

  OpenBookAction(CatalogBuilder builder, TextRow item, FeedLink link) {
    this.builder = builder;
    this.item = item;
    this.link = link;
  }

  @Override
  public final void run() {
    item.setSelected(false);
    FoliantActivity.openUrl(link.href);
  }
}
