/*
 * Base for the rows of a vertical list. Each row holds its own height, top and width, which a
 * RowGroup assigns. It draws a white background, an optional selection background and arrow, and a
 * 1 px grey separator just below its height; getBottom counts that separator. Touches run the
 * listener only while the row is enabled.
 */
package com.velsator.events;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.velsator.config.BitmapLoader;
import com.velsator.epub.EpubException;
import com.velsator.library.DisplayScale;

import java.io.IOException;

import org.json.JSONException;

public abstract class ListRow {
  private int height = DisplayScale.getLargeSize();
  private boolean selected;
  private Action listener;
  private String name;
  private boolean showArrow;
  private int top;
  private boolean enabled = true;
  private int width;
  private RowGroup group;

  public void refresh() {
  }

  public void onTouch(int mx, int my) throws EpubException, IOException,
      IllegalAccessException, InstantiationException, JSONException {
    if (listener != null) {
      if (enabled) {
        listener.run();
      }
    }
  }

  public void onDraw(Canvas c) {
    Paint paint = new Paint();
    paint.setColor(0xFFFFFFFF);
    c.drawRect(0, top, width, top + height, paint);
    if (selected) {
      c.drawBitmap(BitmapLoader.createSelectionBackground(width, height), 0, top, null);
    }
    if (hasArrow()) {
      // The arrow is right-aligned with a 5 px margin and centered over the row height plus
      // separator.
      Bitmap arrow = selected ? BitmapLoader.load("arrow_h") : BitmapLoader.load("arrow");
      c.drawBitmap(arrow, width - arrow.getWidth() - 5, top + (height + 1 - arrow.getHeight()) / 2, null);
    }
    paint.setColor(0xFFAAAAAA);
    c.drawRect(0, top + height, width, top + height + 1, paint);
  }

  public final void setGroup(RowGroup group2) {
    group = group2;
  }

  public final void setTop(int top2) {
    top = top2;
  }

  public final void setListener(Action listener2) {
    listener = listener2;
  }

  public final void setName(String name2) {
    name = name2;
  }

  public void setShowArrow(boolean showArrow2) {
    showArrow = showArrow2;
  }

  public final void setHeight(int height2) {
    height = height2;
  }

  /**
   * Dereferences the group, so the row must already have been added to a RowGroup. Disabled rows
   * ignore the call entirely, and the row is reported to the group even when it is being
   * deselected.
   */
  public final void setSelected(boolean selected2) {
    if (enabled) {
      group.setSelectedRow(this);
      selected = selected2;
    }
  }

  public void setWidth(int width2) {
    width = width2;
  }

  public final String getName() {
    return name;
  }

  /**
   * Once disabled, a row ignores touches and selection; nothing in this class enables it again.
   */
  protected final void disable() {
    enabled = false;
  }

  public boolean hasArrow() {
    return showArrow;
  }

  public final boolean isSelected() {
    return selected;
  }

  public final int getTop() {
    return top;
  }

  public final int getRowHeight() {
    return height;
  }

  public final int getBottom() {
    return height + 1;
  }

  public final int getRowWidth() {
    return width;
  }
}
