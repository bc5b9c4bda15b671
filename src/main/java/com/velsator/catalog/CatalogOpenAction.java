/*
 * Action that rebuilds the menu for one catalog book and passes it to the reader view's
 * returnToGroup, so a nested screen can come back to that book's menu.
 */
package com.velsator.catalog;

import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class CatalogOpenAction
        implements Action {
  private final ReaderView navigator;
  private final Action listener;
  private final Book book;

  CatalogOpenAction(ReaderView navigator, Action listener, Book book) {
    this.navigator = navigator;
    this.listener = listener;
    this.book = book;
  }

  @Override
  public final void run()
          throws IOException, IllegalAccessException, InstantiationException {
    navigator.returnToGroup(CatalogBuilder.buildBookMenu(navigator, listener, book));
  }
}
