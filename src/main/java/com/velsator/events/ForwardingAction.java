/*
 * Action that runs its list's submit action, read at the moment it runs, so a submit action set
 * later still applies; it does nothing while none is set.
 */
package com.velsator.events;

import com.velsator.epub.EpubException;

import java.io.IOException;

import org.json.JSONException;

final class ForwardingAction implements Action {
  private ItemList owner;

  ForwardingAction(ItemList forwardingListener2) {
    owner = forwardingListener2;
  }

  @Override
  public final void run() 
      throws EpubException, IOException, IllegalAccessException, InstantiationException,
      JSONException {
    if (owner.submitAction != null) {
      owner.submitAction.run();
    }
  }
}
