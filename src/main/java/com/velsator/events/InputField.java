/*
 * Row that edits a text value. A touch first runs the row listener, then opens an input dialog
 * seeded with the current text and input type. The dialog's answer comes back through an
 * InputCallback, which stores it and runs the value listener.
 */
package com.velsator.events;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.epub.EpubException;
import com.velsator.radialmenu.InputDialog;

import java.io.IOException;

import org.json.JSONException;

public final class InputField extends LabeledItemView {
  private int alpha = 255;
  private Bitmap keyboardIcon;
  Action valueListener;
  /**
   * Passed through unchanged to the dialog on every touch.
   */
  private int inputType = 1;
  private String text;

  public InputField() {
    keyboardIcon = BitmapLoader.load(R.drawable.keyboard);
    // Run again once the icon is loaded, so the label's text width leaves room for it.
    updateTextWidth();
  }

  public final String getText() {
    return text;
  }

  public final void setInputType(int inputType2) {
    inputType = inputType2;
  }

  @Override
  public final void onTouch(int mx, int my) throws EpubException, IOException,
      IllegalAccessException, InstantiationException, JSONException {
    super.onTouch(mx, my);
    InputDialog.showInputDialog(getTitle(), "Input value", text, inputType, new InputCallback(this));
  }

  @Override
  public final void onDraw(Canvas c) {
    super.onDraw(c);
    int x = getRowWidth() - (keyboardIcon.getWidth() + 10);
    if (hasArrow()) {
      x -= 20;
    }
    int y = (getRowHeight() - keyboardIcon.getHeight()) / 2;
    // getBottom is height plus one, so the icon is only drawn on rows at least 37 px tall.
    if (getBottom() >= 38) {
      c.drawBitmap(keyboardIcon, x, y + getTop(), null);
    }
  }

  public final void setValueListener(Action listener) {
    valueListener = listener;
  }

  public final void setText(String text2) {
    text = text2;
  }

  // The hint is shown under the field's label.
  public final void setHint(String hint2) {
    setSubtitle(hint2);
  }

  @Override
  protected final void updateTextWidth() {
    super.updateTextWidth();
    if (keyboardIcon != null) {
      setTextWidth(getTextWidth() - keyboardIcon.getWidth());
    }
  }

  public final void dim() {
    alpha  = 200;
  }
}
