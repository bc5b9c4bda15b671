/*
 * Disabled, non-selectable row showing one italic caption centered over a label background. The
 * caption is re-shortened whenever its text or the row width changes, so the two setters may be
 * called in either order.
 */
package com.velsator.events;

import android.graphics.Canvas;
import android.text.TextPaint;

import com.velsator.config.BitmapLoader;
import com.velsator.config.Fonts;
import com.velsator.config.GraphicsUtils;

public final class LabelRow extends ListRow {
  private TextPaint paint;
  private String displayText;
  private int textWidth;
  private String text;

  public LabelRow() {
    // Rows whose default height gives a bottom of at least 38 get a 16 px font and a height of
    // text size plus 6; smaller ones get a 12 px font and text size plus 2.
    if (getBottom() >= 38) {
      paint = GraphicsUtils.createPaint(Fonts.defaultTypeface, Fonts.styleItalic, 16);
      setHeight((int)(paint.getTextSize() + 6.0f));
    } else {
      paint = GraphicsUtils.createPaint(Fonts.defaultTypeface, Fonts.styleItalic, 12);
      setHeight((int)(paint.getTextSize() + 2.0f));
    }
    disable();
  }

  private void truncateText() {
    if (text != null) {
      // Leaves 5 px on each side; displayText stays null until text is set, which the draw check
      // guards.
      displayText = GraphicsUtils.ellipsize(text, paint, getRowWidth() - 10);
      textWidth = (int)paint.measureText(displayText);
    }
  }

  @Override
  public final void onDraw(Canvas c) {
    super.onDraw(c);
    c.drawBitmap(BitmapLoader.createLabelBackground(getRowWidth(), getRowHeight()), 0, getTop(), null);
    paint.setColor(0xFF444444);
    if (text != null && !"".equals(text)) {
      c.drawText(displayText, (getRowWidth() - textWidth) / 2,
          getTop() + (getBottom() - paint.getTextSize()) / 2.0f + paint.getTextSize() - paint.getFontMetrics().descent, paint);
    }
  }

  public final void setText(String text2) {
    text = text2;
    truncateText();
  }

  @Override
  public final void setWidth(int width2) {
    super.setWidth(width2);
    truncateText();
  }
}
