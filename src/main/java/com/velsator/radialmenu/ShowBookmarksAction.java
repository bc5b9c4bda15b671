/*
 * Holds the reader controller given at construction and, on each run, rebuilds its items from
 * RadialMenuItems.scrollModeItems; IllegalAccessException and InstantiationException from that
 * call reach the caller.
 */
package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

final class ShowBookmarksAction
  implements Action
{
  private final ReaderController controller;

  ShowBookmarksAction(ReaderController controller)
  {
    this.controller = controller;
  }

  @Override
  public final void run()
    throws IllegalAccessException, InstantiationException
  {
    // Replaces the menu bar items with the paging modes.
    controller.setItems(RadialMenuItems.scrollModeItems(controller));
  }
}
