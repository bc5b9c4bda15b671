/*
 * Rich list row with a bold primary line, italic secondary lines, an optional scaled image with a
 * corner badge, and an optional progress bar. Each line keeps its source and an ellipsized copy
 * fitted to textWidth. Changes to width, image or arrow recompute textWidth and re-fit every line,
 * while adding text or toggling progress recomputes the text block height used for vertical
 * centering. Every setter then asks the host to redraw the row.
 */
package com.velsator.events;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextPaint;

import com.velsator.config.BitmapLoader;
import com.velsator.config.Fonts;
import com.velsator.config.GraphicsUtils;
import com.velsator.library.DisplayScale;
import com.velsator.reader.ReaderView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TextRow extends ListRow {
  private TextPaint secondaryPaint;
  private TextPaint primaryPaint;
  private RowText primaryLine;
  private List secondaryLines = new ArrayList();;
  private Bitmap image;
  private Bitmap badge;
  private int imageSlotWidth = -1;
  private float progress;
  private boolean showProgress;
  private int textWidth;
  private int textBlockHeight;
  private ReaderView host;

  public TextRow(ReaderView host2) {
    host = host2;
    primaryPaint = GraphicsUtils.createPaint(Fonts.defaultTypeface, Fonts.styleBold,
        (int)(DisplayScale.getBaseSize() * 0.45));
    secondaryPaint = GraphicsUtils.createPaint(Fonts.defaultTypeface, Fonts.styleItalic,
        (int)(DisplayScale.getBaseSize() * 0.35));
  }

  private void layoutLine(RowText line, TextPaint paint) {
    if (line != null && line.source != null) {
      // Uses the current textWidth, which is 0 until the first relayout; text set before setWidth
      // is re-fitted when the row gets its width.
      line.layoutText = GraphicsUtils.ellipsize(line.source, paint, textWidth);
    }
  }

  private void relayout() {
    textWidth = getRowWidth() - 20;
    if (image != null) {
      // A 480 px row with a 100 px slot and an arrow leaves 480 - 20 - 100 - 20 = 340 px; without
      // a slot, the image's own width plus 10 is taken.
      textWidth -= imageSlotWidth > 0 ? imageSlotWidth : image.getWidth() + 10;
    }
    if (hasArrow()) {
      textWidth -= 20;
    }
    layoutLine(primaryLine, primaryPaint);
    for (int i = 0; i < secondaryLines.size(); i++)
      layoutLine((RowText)secondaryLines.get(i), secondaryPaint);
  }

  private void computeTextHeight() {
    // Starts with an eighth of the primary size as padding, adds 12 for the progress bar and nine
    // eighths of the font size for each line. A secondary line that would pass the row bottom
    // minus that padding is taken back, and no further lines are counted. Each sum is truncated to
    // an int.
    textBlockHeight = (int)(primaryPaint.getTextSize() / 8.0f);
    if (showProgress) {
      textBlockHeight += 12;
    }
    if (primaryLine != null) {
      textBlockHeight = (int)(textBlockHeight + (primaryPaint.getTextSize() + primaryPaint.getTextSize() / 8.0f));
    }
    for (int i = 0; i < secondaryLines.size(); i++) {
      textBlockHeight = (int)(textBlockHeight + (secondaryPaint.getTextSize() + secondaryPaint.getTextSize() / 8.0f));
      if (textBlockHeight > getBottom() - secondaryPaint.getTextSize() / 8.0f) {
        textBlockHeight = (int)(textBlockHeight - (secondaryPaint.getTextSize() + secondaryPaint.getTextSize() / 8.0f));
        break;
      }
    }
  }

  private void notifyHost() {
    if (host != null) {
      try {
        // Drawing failures are printed and swallowed so setters never throw; rows without a host
        // skip the redraw.
        host.drawItem(this);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public final String getPrimaryText() {
    // Requires setPrimaryText first, since primaryLine is null until then.
    return primaryLine.source;
  }

  public final void setProgress(float progress2) {
    progress = progress2;
    notifyHost();
  }

  public final void setBadge(Bitmap badge2) {
    badge = badge2;
    notifyHost();
  }

  public final void setImage(Bitmap image2, int slotWidth) {
    if (image2 != null) {
      // Scales to fit both row height minus 6 and slot minus 20, keeping proportions. A 200x300
      // image in an 86 px row with slot 120 becomes 53x80, since 300 exceeds 80 and the width of
      // 53 stays within 100. Images already small enough are used as they are, and null is
      // ignored.
      int maxWidth = slotWidth - 20;
      int maxHeight = image2.getHeight();
      int targetWidth = image2.getWidth();
      int targetHeight = maxHeight;
      if (targetHeight > getRowHeight() - 6) {
        targetHeight = getRowHeight() - 6;
        targetWidth = image2.getWidth() * targetHeight / image2.getHeight();
      }
      if (targetWidth > maxWidth) {
        targetWidth = maxWidth;
        targetHeight = image2.getHeight() * targetWidth / image2.getWidth();
      }
      imageSlotWidth = maxWidth;
      if (image2.getWidth() > targetWidth || image2.getHeight() > targetHeight) {
        image = GraphicsUtils.scaleBitmap(image2, targetWidth, targetHeight);
      } else {
        image = image2;
      }
      relayout();
      notifyHost();
    }
  }

  @Override
  public final void onDraw(Canvas c) {
    super.onDraw(c);
    int left = 10;
    if (image != null) {
      int imageTop = (getRowHeight() - image.getHeight()) / 2;
      int imageOffset = 0;
      if (imageSlotWidth > 0) {
        // Centers the image across the slot width and vertically in the row; the badge sits on its
        // bottom-right corner.
        imageOffset = (imageSlotWidth - image.getWidth()) / 2;
      }
      c.drawBitmap(image, 10 + imageOffset, imageTop + getTop(), null);
      if (badge != null) {
        c.drawBitmap(badge,
            10 + imageOffset + image.getWidth() - badge.getWidth(),
            imageTop + getTop() + image.getHeight() - badge.getHeight(), null);
      }
      left = (10 + (imageSlotWidth > 0 ? imageSlotWidth : image.getWidth())) + 10;
    }
    // Centers the counted text block in the row height; each baseline is placed at its line top
    // plus text size minus descent.
    int textStartY = (int)((getRowHeight() - textBlockHeight) / 2 + primaryPaint.getTextSize() / 8.0f);
    if (isSelected()) {
      primaryPaint.setColor(-1);
    } else {
      primaryPaint.setColor(0xFF353535);
    }
    if (primaryLine != null && primaryLine.layoutText != null) {
      c.drawText(primaryLine.layoutText, left,
          getTop() + textStartY + primaryPaint.getTextSize() - primaryPaint.getFontMetrics().descent, primaryPaint);
    }
    if (isSelected()) {
      secondaryPaint.setColor(0xFFD2D2D2);
    } else {
      secondaryPaint.setColor(0xFF636363);
    }
    int lineY = (int)(textStartY + (primaryPaint.getTextSize() + primaryPaint.getTextSize() / 8.0f));
    Iterator secondaryLineIterator = secondaryLines.iterator();
    while (secondaryLineIterator.hasNext()) {
      RowText line = (RowText)secondaryLineIterator.next();
      c.drawText(line.layoutText, left, getTop() + lineY + secondaryPaint.getTextSize() - secondaryPaint.getFontMetrics().descent,
          secondaryPaint);
      lineY = (int)(lineY + (secondaryPaint.getTextSize() + secondaryPaint.getTextSize() / 8.0f));
      // Stops once the next line would start at or below the row height, independent of the count
      // made in computeTextHeight.
      if (lineY >= getRowHeight()) {
        break;
      }
    }
    if (showProgress) {
      // The bar sits under the last drawn line and spans to 8 px from the right edge.
      BitmapLoader.drawProgressBar(c, left, getTop() + lineY, getRowWidth() - left - 8, progress, -1);
    }
  }

  public final void setPrimaryText(String newText) {
    primaryLine = new RowText(this, newText);
    layoutLine(primaryLine, primaryPaint);
    computeTextHeight();
    notifyHost();
  }

  public final void setShowProgress(boolean enabled) {
    showProgress = enabled;
    computeTextHeight();
    notifyHost();
  }

  public final Bitmap getImage() {
    return image;
  }

  public final void setImageIfFits(Bitmap image2) {
    // Unlike setImage, this never scales and keeps the previous slot width; taller images are
    // ignored.
    if (image2.getHeight() <= getRowHeight() - 6) {
      image = image2;
      relayout();
      notifyHost();
    }
  }

  @Override
  public final void setShowArrow(boolean showArrow2) {
    super.setShowArrow(showArrow2);
    relayout();
    notifyHost();
  }

  public final void addSecondaryLine(String lineText) {
    if (lineText != null) {
      RowText line = new RowText(this, lineText);
      layoutLine(line, secondaryPaint);
      secondaryLines.add(line);
      computeTextHeight();
      notifyHost();
    }
  }

  public final boolean isShowProgress() {
    return showProgress;
  }

  @Override
  public final void setWidth(int width2) {
    super.setWidth(width2);
    relayout();
    notifyHost();
  }
}
