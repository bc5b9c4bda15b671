/*
 * Row with a two-state box drawn at its right edge. A touch flips the state before the inherited
 * touch handling runs the row's listener, so that listener already sees the new state.
 */
package com.velsator.events;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.epub.EpubException;

import java.io.IOException;

import org.json.JSONException;

public final class CheckBox extends LabeledItemView {
  private Bitmap uncheckedImage;
  private Bitmap checkedImage;
  private boolean checked = false;

  public CheckBox() {
    checkedImage = BitmapLoader.load(R.drawable.checked);
    uncheckedImage = BitmapLoader.load(R.drawable.unchecked);
  }

  @Override
  public final void onTouch(int mx, int my) throws EpubException, IOException,
      IllegalAccessException, InstantiationException, JSONException {
    checked = !checked;
    super.onTouch(mx, my);
  }

  @Override
  public final void onDraw(Canvas c) {
    super.onDraw(c);
    Bitmap image = checked ? checkedImage : uncheckedImage;
    
    // Placed using the checked image's width with a 10 px margin, and shifted 20 px further left
    // when an arrow is shown, so both images share one spot.
    int x = getRowWidth() - (checkedImage.getWidth() + 10);
    if (hasArrow()) {
      x -= 20;
    }
    int y = (getRowHeight() - image.getHeight()) / 2;
    c.drawBitmap(image, x, y + getTop(), null);
  }

  public final void setChecked(boolean checked2) {
    checked = checked2;
  }

  public final boolean isChecked() {
    return checked;
  }

  @Override
  protected final void updateTextWidth() {
    super.updateTextWidth();
    // The null check covers calls made before the constructor body has loaded the image.
    if (checkedImage != null) {
      setTextWidth(getTextWidth() - checkedImage.getWidth());
    }
  }
}
