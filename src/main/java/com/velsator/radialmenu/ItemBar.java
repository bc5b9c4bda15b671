/*
 * Draws a horizontal strip of square buttons between a left and a right arrow, over two stacked
 * gradient bitmaps, and turns touches into scrolling, pressing and selection. Callers set the
 * width and the items, then send touches: touchDown and dragTo scroll the row within the limits
 * that layoutItems computes, clickAt presses a button, and selectAt toggles and fires one. Button
 * positions are stored unscrolled. scrollOffset is added when drawing and subtracted when hit
 * testing. animateItems swaps in a new list by sliding both lists down one bar height, drawing and
 * sleeping on each frame.
 */
package com.velsator.radialmenu;

import android.graphics.Bitmap;

import com.velsator.config.BitmapLoader;
import com.velsator.config.GradientBitmaps;
import com.velsator.config.GraphicsUtils;
import com.velsator.epub.EpubException;
import com.velsator.library.SettingsHolder;
import com.velsator.model.Button;
import com.velsator.reader.PageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public final class ItemBar {

    private PageView view;
    /**
     * Y of the bar top used for the current list. animateItems moves it, and drawItems centres the
     * buttons relative to it.
     */
    private int listOffset = 0;
    private int oldListOffset = 0;
    private List items = new ArrayList();
    private List oldItems = new ArrayList();
    private Bitmap topShadow;
    private Bitmap bottomShadow;
    private Bitmap arrowLeft;
    private Bitmap arrowRight;
    /**
     * Horizontal shift of the whole row in pixels, which dragTo keeps between minScroll and
     * maxScroll.
     */
    private int scrollOffset = 0;
    private int itemSize = 50;
    /**
     * Last pointer position. dragTo scrolls by the difference from it.
     */
    private int touchY;
    private int minScroll = 0;
    private int maxScroll = 0;
    /**
     * Stays 0 until setWidth runs. Layout, clipping and the scroll check all read it.
     */
    private int viewWidth;
    public int barHeight;
    private int barLeft;
    private int barTop;


    public ItemBar(PageView view) {
        this.view = view;
        this.arrowLeft = BitmapLoader.load("arrow_left");
        this.arrowRight = BitmapLoader.load("arrow_right");
        // Five items, one arrow width and 11 pixels of margin must fit the shorter side. For
        // example, 480x800 with a 30 px arrow gives (480 - 30 - 11) / 5 = 87.
        this.itemSize = (Math.min(view.getWidth(), view.getHeight()) - this.arrowLeft.getWidth() - 11) / 5;
        // Small screens are held at a 38 px minimum.
        if (this.itemSize < 38)
            this.itemSize = 38;
        updateShadows(view.getWidth());
    }

    /**
     * Draws one list with its bar top at the given y, clipped to the bar so it does not paint over
     * the arrows or the page below.
     */
    private void drawItems(List buttons, int offset) {
        this.view.saveCanvas();
        // The inset on each side is the arrow width plus 5 pixels.
        int i = 5 + this.arrowLeft.getWidth();
        this.view.clipRect(i + (this.barLeft + 0), this.barTop, -i + (this.viewWidth + 0), this.barHeight + this.barTop);
        Iterator iterator = buttons.iterator();
        while (iterator.hasNext()) {
            Button button = (Button) iterator.next();
            // The vertical position is recomputed on every draw, so the button is centred in a bar
            // whose top is at offset.
            button.top = (offset + (this.barHeight - button.getHeight()) / 2);
            int j = button.left;
            // Scroll is applied only while painting, and the stored left is restored afterwards so
            // hit tests keep working in unscrolled space.
            button.left = (j + this.scrollOffset);
            button.draw(this.view);
            button.left = j;
        }
        this.view.restoreCanvas();
    }

    private void layoutItems() {
        // Each slot is itemSize + 1 wide, and the row is centred. For example, 4 items of 87 in a
        // width of 480 start at (480 - 352) / 2 = 64.
        int i = (this.viewWidth - (1 + this.itemSize) * this.items.size()) / 2;
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Button button = (Button) iterator.next();
            button.setWidth(this.itemSize);
            button.setHeight(this.itemSize);
            button.left = i;
            i += 1 + this.itemSize;
        }
        if (!needsScroll())
            return;
        // An overflowing row starts at a negative left, so the range is symmetric around 0. For
        // example, 7 items start at (480 - 616) / 2 = -68, which gives limits of -83 and 83. With
        // a non-negative width an empty list never gets here, because needsScroll is then false.
        this.maxScroll = (15 - ((Button) this.items.get(0)).left);
        this.minScroll = (-this.maxScroll);
    }

    private boolean needsScroll() {
        return (1 + this.itemSize) * this.items.size() > this.viewWidth;
    }

    private void updateShadows(int width)
    {
        // Each half is requested at (itemSize + 6) / 2 pixels tall. barHeight is taken from the
        // bitmaps actually returned.
        this.topShadow = GradientBitmaps.createGradient(-12500671, -14079703, width, (this.itemSize + 6) / 2);
        this.bottomShadow = GradientBitmaps.createGradient(-16777216, -14935013, width, (this.itemSize + 6) / 2);
        this.barHeight = (this.topShadow.getHeight() + this.bottomShadow.getHeight());
    }


    public final void draw() {
        this.view.drawBitmap(this.topShadow, this.barLeft, this.barTop);
        this.view.drawBitmap(this.bottomShadow, this.barLeft, this.barTop + this.topShadow.getHeight());
        this.view.drawBitmap(this.arrowLeft, this.barLeft + 1, (this.barHeight - this.arrowLeft.getHeight()) / 2 + this.barTop);
        this.view.drawBitmap(this.arrowRight, -1 + (this.barLeft + this.viewWidth - this.arrowRight.getWidth()), (this.barHeight - this.arrowLeft.getHeight()) / 2 + this.barTop);
        // The outgoing list is drawn first, so the incoming one paints over it where they overlap.
        if (!this.oldItems.isEmpty())
            drawItems(this.oldItems, this.oldListOffset);
        drawItems(this.items, this.listOffset);
    }

    public final void setWidth(int width) {
        this.viewWidth = width;
        // Only the shadows are rebuilt here. Items keep their old positions until setItems or
        // animateItems runs layoutItems.
        updateShadows(width);
    }

    public final void selectAt(int x, int y) throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Button hit = (Button) iterator.next();
            // The point is shifted back into unscrolled layout space. A button without a listener
            // is never selected.
            if (!hit.contains(x - this.scrollOffset, y) || hit.listener == null)
                continue;
            // Toggling is exclusive: every item is cleared before the hit one is set. Only the
            // first hit is handled, and exceptions from click reach the caller after the toggle
            // has already changed.
            Iterator iterator2 = this.items.iterator();
            while (iterator2.hasNext()) {
                Button item = (Button) iterator2.next();
                item.setToggled(false);
            }
            hit.setToggled(true);
            hit.release();
            hit.click();
            break;
        }
    }

    public final void setItems(List buttons) {
        this.items.clear();
        // The caller's list is copied, so later changes to it do not affect the bar. scrollOffset
        // is kept as it was.
        this.items.addAll(buttons);
        layoutItems();
    }

    public final void touchDown(int position) {
        // Starts a drag by storing the anchor and releasing any pressed button.
        this.touchY = position;
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext())
            ((Button) iterator.next()).release();
    }

    public final void clickAt(int x, int y) {
        // x becomes the anchor that the next dragTo measures from.
        this.touchY = x;
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Button button = (Button) iterator.next();
            if (!button.contains(x - this.scrollOffset, y))
                continue;
            // Only the first button under the point is pressed, whether or not it has a listener.
            button.press();
            return;
        }
    }

    // Slides the new items in from above while the old ones move out below.
    public final void animateItems(List buttons) throws IllegalAccessException, InstantiationException {
        // This runs on the calling thread and sleeps animationSpeed ms between frames, so the caller
        // is blocked until the animation ends.
        int i = 0;
        this.oldItems.clear();
        this.oldItems.addAll(this.items);
        this.items.clear();
        this.items.addAll(buttons);
        this.scrollOffset = 0;
        layoutItems();
        // splitSteps divides the bar height into per-frame distances, which are applied from the
        // last entry to the first.
        int[] arrayOfInt = GraphicsUtils.splitSteps(this.barHeight);
        this.oldListOffset = this.barTop;
        // The new list starts one bar height above the bar and the old one inside it. Both move
        // down by the same step each frame, so if the steps add up to barHeight the new list ends
        // at barTop.
        this.listOffset = (this.barTop - this.barHeight);
        i = SettingsHolder.INSTANCE.getSettings().animationSpeed;
        for (int j = -1 + arrayOfInt.length; j >= 0; j--) {
            this.listOffset += arrayOfInt[j];
            this.oldListOffset += arrayOfInt[j];
            draw();
            this.view.invalidateRect(this.barLeft, this.barTop, this.viewWidth, this.barHeight);
            try {
                // An interrupt only cuts this frame's wait short, and the loop carries on.
                Thread.sleep(i);
            } catch (InterruptedException e) {
            }
        }
        // After the slide, only the new list is drawn.
        this.oldItems.clear();
        layoutItems();
    }

    public final void dragTo(int position) {
        // Delta since the previous event. For example, an anchor of 100 and a position of 130 add
        // 30, which from 70 with a limit of 83 is clamped to 83.
        int i = position - this.touchY;
        // A row that fits is never scrolled, but the bar is still redrawn and the anchor moved.
        if (needsScroll()) {
            this.scrollOffset = (i + this.scrollOffset);
            if (this.scrollOffset > this.maxScroll)
                this.scrollOffset = this.maxScroll;
            if (this.scrollOffset < this.minScroll)
                this.scrollOffset = this.minScroll;
        }
        draw();
        this.touchY = position;
    }

}
