package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

final class RefreshAction
  implements Action
{
  private final ReaderController controller;

  RefreshAction(ReaderController paramReaderController)
  {
    this.controller = paramReaderController;
  }

  @Override
  public final void run()
  {
    // The cache is flushed before the selection is cleared.
    this.controller.flushCache();
    this.controller.dismissMenu();
  }
}
