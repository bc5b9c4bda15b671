package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

final class RefreshAction
  implements Action
{
  private final ReaderController controller;

  RefreshAction(ReaderController controller)
  {
    this.controller = controller;
  }

  @Override
  public final void run()
  {
    // The bookmark is added before the menu bar is hidden.
    this.controller.addBookmark();
    this.controller.hideMenuBar();
  }
}
