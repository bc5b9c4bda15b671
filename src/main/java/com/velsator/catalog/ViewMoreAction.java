/*
 * Expands a feed list in place: removes the view-more row, appends the next page's entries to the
 * same group, and asks the reader view to redraw it.
 */
package com.velsator.catalog;

import com.velsator.events.Action;
import com.velsator.events.RowGroup;
import com.velsator.events.TextRow;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class ViewMoreAction
        implements Action {
  private CatalogBuilder catalogBuilder;
  private final RowGroup list;
  private final TextRow item;
  private final FeedEntry feed;
  private final ReaderView navigator;
  private final Action callback;

  ViewMoreAction(CatalogBuilder catalogBuilder, RowGroup list, TextRow item, FeedEntry feed,
                 ReaderView navigator, Action callback) {
    this.catalogBuilder = catalogBuilder;
    this.list = list;
    this.item = item;
    this.feed = feed;
    this.navigator = navigator;
    this.callback = callback;
  }

  @Override
  public final void run()
          throws IOException, IllegalAccessException, InstantiationException {
    // The old row is removed first because addEntries appends a new view-more row when the next
    // page has its own next link; otherwise the list would show two.
    list.removeRow(item);
    this.catalogBuilder.addEntries(this.list, this.navigator,
            this.catalogBuilder.feedClient.parseFeed(this.feed.nextLink.href), this.callback);
    navigator.updateGroup(list);
  }
}
