package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

final class CloseAction
  implements Action
{
  private final ReaderController controller;

  CloseAction(ReaderController controller)
  {
    this.controller = controller;
  }

  @Override
  public final void run()
  {
    // Passes no exception, so the controller just closes.
    this.controller.close(null);
  }
}
