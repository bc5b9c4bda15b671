/*
 * A general list row with a bold title, an optional italic subtitle and, on the left, either a
 * cover bitmap (with an optional badge at its bottom-right) or a rounded colour swatch. Text is
 * ellipsized to textWidth, and updateTextWidth recomputes that width from the row width, the cover
 * and the arrow flag. The ellipsized strings are cached; setTitle, setSubtitle, setTextWidth and
 * updateTextWidth clear them, and onDraw rebuilds whatever is missing before drawing. isTruncated
 * compares the cached strings with the raw ones.
 */
package com.velsator.events;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.config.Fonts;
import com.velsator.config.GraphicsUtils;
import com.velsator.library.DisplayScale;

public class LabeledItemView extends ListRow {
    private Bitmap cover;

    private Bitmap badge;

    private String subtitle;

    private String subtitleLayout;

    private String title;

    private String titleLayout;

    private Integer colorTag;

    private int textWidth;

    private int gap;

    private TextPaint titlePaint;

    private TextPaint subtitlePaint;

    private int subtitleSize = 0;

    private int titleSize = 0;

    private float rating;

    public LabeledItemView() {
        titlePaint = GraphicsUtils.createPaint(Fonts.defaultTypeface, Fonts.styleBold,
                (int) (DisplayScale.getBaseSize() * 0.4));
        subtitlePaint = GraphicsUtils.createPaint(Fonts.defaultTypeface,
                Fonts.styleItalic, (int) (DisplayScale.getBaseSize() * 0.33));

        titleSize = (int) titlePaint.getTextSize();
        subtitleSize = (int) subtitlePaint.getTextSize();
        // gap splits the height left after both text sizes into three equal parts: above the
        // title, between the two lines, and below the subtitle. Example: bottom 60, title 16 and
        // subtitle 13 give gap 10. It is computed only here, from getBottom() at construction.
        gap = (getBottom() - (titleSize + subtitleSize)) / 3;
    }

    public final void setBadge(Bitmap badge) {
        this.badge = badge;
    }

    @Override
    public void onDraw(Canvas buffer) {
        // Layouts are cached once computed; setTitle, setSubtitle and width changes clear them so
        // they are rebuilt on the next draw.
        if (title != null && titleLayout == null) {
            titleLayout = GraphicsUtils.ellipsize(title, titlePaint, textWidth);
        }

        // When rating > 0, the subtitle also loses the width of five star icons.
        if (subtitle != null && subtitleLayout == null) {
            subtitleLayout = GraphicsUtils.ellipsize(subtitle, subtitlePaint,
                    textWidth -
                            (rating > 0 ? BitmapLoader.load(R.drawable.star).getWidth() * 5 : 0));
        }

        super.onDraw(buffer);
        int startTextX = 10;
        // A cover takes precedence: the colour swatch is drawn only when cover is null.
        if (cover != null || colorTag != null) {
            if (cover != null) {
                int y = (getRowHeight() - cover.getHeight()) / 2;
                buffer.drawBitmap(cover, 10, getTop() + y, null);
                if (badge != null) {
                    buffer.drawBitmap(badge,
                            (cover.getWidth() + 10) - badge.getWidth(), y
                                    + getTop() + cover.getHeight()
                                    - badge.getHeight(), null);
                }
                startTextX += (cover.getWidth() + 10);
            } else if (colorTag != null) {
                // The swatch is a square 80% of getBottom() on each side, centred vertically, with
                // 4 px rounded corners.
                int size = (int) (getBottom() * 0.8);
                int y = (getRowHeight() - size) / 2;
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(colorTag.intValue());
                paint.setAntiAlias(true);
                RectF rect = new RectF(10, getTop() + y, 10 + size, getTop()
                        + y + size);
                buffer.drawRoundRect(rect, 4, 4, paint);
                // The same paint is reused to stroke a grey outline over the filled square.
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xff555555);
                rect = new RectF(10, getTop() + y, 10 + size, getTop() + y
                        + size);
                buffer.drawRoundRect(rect, 4, 4, paint);
                startTextX += size + 10;
            }
        }

        int textLineY;
        // Without a subtitle the title is centred vertically; otherwise it starts one gap below
        // the top.
        if (subtitle == null || "".equals(subtitle)) {
            textLineY = (int) ((getRowHeight() - titlePaint.getTextSize()) / 2);
        } else {
            textLineY = gap;
        }

        int textColor = isSelected() ? 0xFFffffff : 0xFF353535;
        titlePaint.setColor(textColor);
        if (titleLayout != null) {
            buffer.drawText(titleLayout, startTextX, getTop() + textLineY
                    + titlePaint.getTextSize() - titlePaint.getFontMetrics().descent,
                    titlePaint);
        }
        // subtitleLayout is set earlier in this same call whenever subtitle is non-null, so it is
        // ready to draw here.
        if (subtitle != null && !"".equals(subtitle)) {
            textLineY += (int) (titlePaint.getTextSize() + gap);
            int color = isSelected() ? 0xFFd2d2d2 : 0xFF737373;
            subtitlePaint.setColor(color);
            buffer.drawText(subtitleLayout, startTextX, getTop() + textLineY
                    + subtitlePaint.getTextSize() -
                    subtitlePaint.getFontMetrics().descent,
                    subtitlePaint);
        }
    }

    protected void updateTextWidth() {
        // Keeps 10 px margins on both sides, then subtracts the cover width plus 10 and 20 px for
        // an arrow. Example: width 320, a 40 px cover and an arrow give 320-20-50-20 = 230. Both
        // cached layouts are then dropped.
        int newTextWidth = getRowWidth() - 20;
        if (cover != null) {
            newTextWidth -= (cover.getWidth() + 10);
        }
        if (hasArrow()) {
            newTextWidth -= 20;
        }
        this.textWidth = newTextWidth;
        titleLayout = null;
        subtitleLayout = null;
    }

    public final void setCover(Bitmap cover) {
        // A cover is accepted only when the row's bottom is at least 38; otherwise the call leaves
        // the current cover unchanged. The text width is recomputed in either case.
        if (this.getBottom() >= 38)
            this.cover = cover;
        updateTextWidth();
    }

    @Override
    public final void setShowArrow(boolean hasArrow) {
        super.setShowArrow(hasArrow);
        updateTextWidth();
    }

    public final void setTitle(String title) {
        this.title = title;
        titleLayout = null;
    }

    @Override
    public final void setWidth(int width) {
        super.setWidth(width);
        updateTextWidth();
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        subtitleLayout = null;
    }

    public final void setColorTag(int colorTag) {
        this.colorTag = colorTag;
    }

    /**
     * A width set here holds until the next setCover, setShowArrow or setWidth call recomputes it.
     */
    public final void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
        titleLayout = null;
        subtitleLayout = null;
    }

    public final int getTextWidth() {
        return textWidth;
    }

    public final String getTitle() {
        return title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    /**
     * Needs a non-null title. It also returns true before the first draw, because the cached
     * layouts are still null then.
     */
    public final boolean isTruncated() {
        return !title.equals(titleLayout) || subtitle != null
                && !subtitle.equals(subtitleLayout);
    }

    @Override
    public String toString() {
        return title + " " + subtitle;
    }
}
