package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

final class ShowHistoryAction
  implements Action
{
  private final ReaderController controller;

  ShowHistoryAction(ReaderController paramReaderController)
  {
    this.controller = paramReaderController;
  }

  @Override
  public final void run()
    throws IllegalAccessException, InstantiationException
  {
    ReaderController localReaderController = this.controller;
    ReaderController localReaderController2 = this.controller;
    // Replaces the menu bar items with the styles.
    localReaderController.setItems(RadialMenuItems.styleItems(localReaderController2));
  }
}
