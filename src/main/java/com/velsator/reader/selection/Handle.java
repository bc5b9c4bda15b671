/*
 * Teardrop-shaped selection handle whose tip sits at (x, y) above a circle of diameter width at
 * the bottom of a box height tall. A width of 60 gives height 99 and a circle centered 69 below
 * the tip. It is filled translucent white, then outlined in black, and hit-tested against its
 * bounding box.
 */
package com.velsator.reader.selection;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.velsator.library.DisplayScale;
import com.velsator.reader.PageView;

public final class Handle {
  public float x;
  public float y;
  public int kind = 1;
  public int width = 50;
  public int height = 80;
  private Paint paint;
  private Paint fillPaint;

  public Handle(float x2, float y2, int kind2) {
    x = x2;
    y = y2;
    kind = kind2;
    width = DisplayScale.getLargeSize();
    height = (int)(width * 1.666);
    paint = new Paint();
    paint.setColor(0xFF000000);
    paint.setStrokeWidth(2f);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
    fillPaint = new Paint();
    fillPaint.setColor(0x66FFFFFF);
    fillPaint.setStyle(Paint.Style.FILL);
  }
  public final void draw(PageView pageView) {
    Path path = new Path();
    path.moveTo(x, y);
    path.lineTo(x + width / 2, y + (height - width + width / 2));
    path.arcTo(new RectF(x - width / 2, y + (height - width),
        x + width / 2, y + height), 0, 180);
    path.lineTo(x, y);
    pageView.drawPath(path, fillPaint);
    pageView.drawPath(path, paint);
  }
  public final boolean contains(int mx, int my) {
    // All bounds are exclusive.
    return mx > x - width/2 && mx < x + width/2 && my > y && my < y + height;
  }
}
