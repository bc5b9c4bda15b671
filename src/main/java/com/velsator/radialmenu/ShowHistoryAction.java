package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

final class ShowHistoryAction
  implements Action
{
  private final ReaderController controller;

  ShowHistoryAction(ReaderController controller)
  {
    this.controller = controller;
  }

  @Override
  public final void run()
    throws IllegalAccessException, InstantiationException
  {
    ReaderController readerController = this.controller;
    ReaderController readerController2 = this.controller;
    // Replaces the menu bar items with the styles.
    readerController.setItems(RadialMenuItems.styleItems(readerController2));
  }
}
