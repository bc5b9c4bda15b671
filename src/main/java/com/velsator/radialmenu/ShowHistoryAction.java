/*
 * Action bound to one reader controller; each run asks RadialMenuItems.styleItems for a new list
 * for that controller and hands it to setItems, letting reflection exceptions propagate.
 */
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
    // Replaces the menu bar items with the styles.
    controller.setItems(RadialMenuItems.styleItems(controller));
  }
}
