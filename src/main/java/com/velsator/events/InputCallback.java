/*
 * Receives the text chosen in an input dialog, stores it in the owning field and then runs the
 * field's value listener, which must already be set.
 */
package com.velsator.events;

import com.velsator.epub.EpubException;
import com.velsator.radialmenu.TextCallback;

import java.io.IOException;

import org.json.JSONException;

final class InputCallback implements TextCallback {
  private InputField owner;

  InputCallback(InputField owner) {
    this.owner = owner;
  }

  @Override
  public final void onSelect(String text) throws EpubException, IOException,
      IllegalAccessException, InstantiationException, JSONException {
    owner.setText(text);
    owner.valueListener.run();
  }
}
