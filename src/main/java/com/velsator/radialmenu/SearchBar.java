/*
 * Draws and hit-tests three round buttons in a strip whose upper edge is top: one at the left
 * edge, one centered on the page width, one at the right edge. draw and hitTest compute the same
 * centers from size, top and the page width, so a layout change has to be made in both.
 * disablePrev and disableNext hide a side button in draw and make hitTest skip it; the center
 * button does not depend on either flag.
 */
package com.velsator.radialmenu;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.library.DisplayScale;
import com.velsator.database.entities.PageIndex;
import com.velsator.reader.PageView;

import java.io.IOException;

public final class SearchBar
{
  private Paint fillPaint;
  private PageView canvas;
  /**
   * Public and not set in this class; draw and hitTest read it as the strip's upper edge.
   */
  public int top;
  private boolean showNext = true;
  private boolean showPrev = true;
  public PageIndex match;
  private Paint strokePaint;
  private com.velsator.render.PageView page;
  private Bitmap nextIcon;
  private Bitmap prevIcon;
  private Bitmap stopIcon;
  private int size;
  private Paint dimPaint;

  public SearchBar(PageView canvas, com.velsator.render.PageView page, PageIndex match)
  {
    this.canvas = canvas;
    this.match = match;
    this.page = page;
    this.strokePaint = new Paint();
    this.strokePaint.setStrokeWidth(2.0F);
    this.strokePaint.setAntiAlias(true);
    this.strokePaint.setColor(-2013265920);
    this.strokePaint.setStyle(Paint.Style.STROKE);
    this.fillPaint = new Paint();
    this.fillPaint.setStyle(Paint.Style.FILL);
    this.fillPaint.setColor(1728053247);
    this.nextIcon = BitmapLoader.load(R.drawable.search_next);
    this.prevIcon = BitmapLoader.load(R.drawable.search_prev);
    this.stopIcon = BitmapLoader.load(R.drawable.search_stop);
    // Button diameter is 1.25 times the large display size, truncated, e.g. a large size of 40
    // gives 50.
    this.size = (int)(DisplayScale.getLargeSize() * 1.25F);
    this.dimPaint = new Paint();
    // Alpha 150 out of 255 draws the icons partly transparent.
    this.dimPaint.setAlpha(150);
  }

  public final int getSize()
  {
    return this.size;
  }

  // Checks the three round buttons (previous, stop, next) by distance from their centers
  public final boolean hitTest(int x, int y)
    throws IOException, IllegalAccessException, InstantiationException
  {
    boolean bool;
    // A tap counts when its truncated distance from a center is at most size/1.75, a little more
    // than the drawn radius size/2; e.g. size 50 accepts up to 28.57 against a radius of 25. Left,
    // center and right are tried in that order and the first hit wins.
    if (((int)Math.sqrt((x - (5 + this.size / 2)) * (x - (5 + this.size / 2)) + (y - (this.top + this.size / 2)) * (y - (this.top + this.size / 2))) <= this.size / 1.75D) && (this.showPrev))
    {
      // The left button goes to the previous match and the right one to the next.
      this.page.goToPreviousMatch();
      bool = true;
    }
    else if ((int)Math.sqrt((x - this.page.getWidth() / 2) * (x - this.page.getWidth() / 2) + (y - (this.top + this.size / 2)) * (y - (this.top + this.size / 2))) <= this.size / 1.75D)
    {
      // The center button calls clearLinkStates on the page and is tested regardless of the show
      // flags.
      this.page.clearLinkStates();
      bool = true;
    }
    else if (((int)Math.sqrt((x - (this.page.getWidth() - 5 - this.size / 2)) * (x - (this.page.getWidth() - 5 - this.size / 2)) + (y - (this.top + this.size / 2)) * (y - (this.top + this.size / 2))) <= this.size / 1.75D) && (this.showNext))
    {
      this.page.goToNextMatch();
      bool = true;
    }
    else
    {
      bool = false;
    }
    // True tells the caller that one of the buttons took the tap.
    return bool;
  }

  public final void draw()
  {
    if (this.showPrev)
    {
      // Each button is a filled circle plus a stroked outline of radius size/2, centered 5 pixels
      // plus the radius in from the page edge, with its icon centered on it.
      this.canvas.drawCircle(5 + this.size / 2, this.size / 2 + this.top, this.size / 2, this.fillPaint);
      this.canvas.drawCircle(5 + this.size / 2, this.size / 2 + this.top, this.size / 2, this.strokePaint);
      this.canvas.drawBitmapPaint(this.prevIcon, 5 + this.size / 2 - this.prevIcon.getWidth() / 2, this.top + this.size / 2 - this.prevIcon.getHeight() / 2, this.dimPaint);
    }
    this.canvas.drawCircle(this.page.getWidth() / 2, this.size / 2 + this.top, this.size / 2, this.fillPaint);
    this.canvas.drawCircle(this.page.getWidth() / 2, this.size / 2 + this.top, this.size / 2, this.strokePaint);
    this.canvas.drawBitmapPaint(this.stopIcon, this.page.getWidth() / 2 - this.stopIcon.getWidth() / 2, this.top + this.size / 2 - this.stopIcon.getHeight() / 2, this.dimPaint);
    if (this.showNext)
    {
      this.canvas.drawCircle(-5 - this.size / 2 + this.page.getWidth(), this.size / 2 + this.top, this.size / 2, this.fillPaint);
      this.canvas.drawCircle(-5 - this.size / 2 + this.page.getWidth(), this.size / 2 + this.top, this.size / 2, this.strokePaint);
      this.canvas.drawBitmapPaint(this.nextIcon, -5 - this.size / 2 + this.page.getWidth() - this.nextIcon.getWidth() / 2, this.top + this.size / 2 - this.nextIcon.getHeight() / 2, this.dimPaint);
    }
  }

  public final void enableNext()
  {
    this.showNext = true;
  }

  public final void disableNext()
  {
    this.showNext = false;
  }

  public final void enablePrev()
  {
    this.showPrev = true;
  }

  public final void disablePrev()
  {
    this.showPrev = false;
  }
}
