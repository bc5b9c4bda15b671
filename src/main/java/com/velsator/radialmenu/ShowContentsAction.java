package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

final class ShowContentsAction
  implements Action
{
  private final ReaderController controller;

  ShowContentsAction(ReaderController paramReaderController)
  {
    this.controller = paramReaderController;
  }

  @Override
  public final void run()
    throws IllegalAccessException, InstantiationException
  {
    ReaderController localReaderController = this.controller;
    ReaderController localReaderController2 = this.controller;
    // Replaces the menu bar items with the paging modes.
    localReaderController.setItems(RadialMenuItems.scrollModeItems(localReaderController2));
  }
}
