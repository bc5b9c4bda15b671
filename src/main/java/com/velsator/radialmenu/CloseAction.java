package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

final class CloseAction
  implements Action
{
  private final ReaderController controller;

  CloseAction(ReaderController paramReaderController)
  {
    this.controller = paramReaderController;
  }

  @Override
  public final void run()
  {
    // Passes a null exception to the controller's error handler to close.
    this.controller.handleError((Exception) null);
  }
}
