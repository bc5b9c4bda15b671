/*
 * Menu action that, when run, calls searchText on the controller it was built with and lets that
 * call's IOException and reflection exceptions reach the caller.
 */
package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

import java.io.IOException;

final class PrintAction
  implements Action
{
  private final ReaderController controller;

  PrintAction(ReaderController controller)
  {
    this.controller = controller;
  }

  @Override
  public final void run()
    throws IOException, IllegalAccessException, InstantiationException
  {
    this.controller.searchText();
  }
}
