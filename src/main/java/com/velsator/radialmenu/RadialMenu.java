/*
 * Draws a ring of RadialMenuItem entries around a point on the reader's page view and animates it
 * open and closed frame by frame. open spaces the items at equal angles, rotates them back, then
 * steps through growSteps, scaling and turning them and keeping the ring inside the canvas.
 * onTouch must come after open, because it uses the items list and centre that open stores. A hit
 * item is highlighted, then opens its children as a submenu if it has any and runs its action if
 * it has one; a miss closes the menu. Each frame stops the host's animation, redraws every item
 * and sets a clip around the ring.
 */
package com.velsator.radialmenu;

import com.velsator.epub.EpubException;
import com.velsator.reader.PageView;
import com.velsator.reader.ReaderController;
import com.velsator.library.DisplayScale;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public final class RadialMenu {
    private PageView surface;

    private ReaderController host;

    private RadialMenuItem selectedItem;

    private int canvasWidth;
    private int canvasHeight;
    private int centerX;
    private int centerY;
    private int radius;

    /**
     * Set true when open finishes and false when animateClose finishes.
     */
    private boolean expanded = false;

    /**
     * Scale percentages for each opening frame: they overshoot to 120 and settle back near 100,
     * and the change between neighbours also sets how far items turn that frame.
     */
    private int[] growSteps = {20, 27, 35, 47, 62, 84, 105, 120, 119, 117, 112, 105, 100, 95, 94, 95, 96, 98, 101, 102, 101,
            101, 100};

    /**
     * Scale percentages for each closing frame, falling from 99 to 20; every step is a decrease,
     * so items turn backwards as they shrink.
     */
    private int[] shrinkSteps = {99, 96, 91, 83, 67, 40, 20};

    private RadialMenuItem pendingItem;
    private List items;

    public RadialMenu(final ReaderController host) {
        this.host = host;
        surface = host.getCanvas();
        canvasWidth = surface.getWidth();
        canvasHeight = surface.getHeight();
        // Ring radius is 1.25 times the display's large size, truncated; item distances and clip
        // sizes are derived from it.
        radius = (int) (DisplayScale.getLargeSize() * 1.25);
    }

    /**
     * Closing takes seven frames. Each one turns items by twice the step change, so 96 to 91 turns
     * them by -10 degrees. It relies on the items and centre that open set.
     */
    private void animateClose() throws IOException, IllegalAccessException, InstantiationException {

        for (int n = 0; n < shrinkSteps.length; n++) {
            host.stopAnimation();

            for (int i = 0; i < items.size(); i++) {
                RadialMenuItem item = (RadialMenuItem) items.get(i);
                item.scalePercent = shrinkSteps[n];
                if (n > 0)
                    item.angle += ((shrinkSteps[n] - shrinkSteps[n - 1]) * 2);
                item.draw(surface);
            }
            int shrinkedRadius = (radius * shrinkSteps[n]) / 100;
            // The clip radius never goes below half the ring radius: with radius 100, the frames
            // at 40 and 20 percent still clip a 300-pixel square around the centre.
            if (shrinkedRadius < (radius * 0.5)) {
                shrinkedRadius = (int) (radius * 0.5);
            }
            host.setClip(centerX - shrinkedRadius * 3, centerY - shrinkedRadius * 3, shrinkedRadius * 6, shrinkedRadius * 6);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }
        }

        expanded = false;
        host.resetState();
    }

    public void onTouch(final int x, final int y) throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {

        RadialMenuItem selected = null;

        // Only the first item in list order whose hit circle contains the point counts.
        for (int i = 0; i < items.size(); i++) {
            RadialMenuItem item = (RadialMenuItem) items.get(i);
            if (item.hitTest(x, y)) {
                selected = item;
                break;
            }
        }

        if (selected != null) {
            for (int i = 0; i < items.size(); i++) {
                ((RadialMenuItem) items.get(i)).selected = false;
            }
            // Exactly one item stays selected, and the redraw shows the highlight before any
            // submenu opens or action runs.
            selected.selected = true;
            host.stopAnimation();
            for (int i = 0; i < items.size(); i++) {
                RadialMenuItem item = (RadialMenuItem) items.get(i);
                item.draw(surface);
            }
            host.setClip(centerX - radius * 2, centerY - radius * 2, radius * 4, radius * 4);

            // The submenu opens at the current centre, which open may already have moved to keep
            // the ring on screen; the old ring closes first.
            if (selected.children != null) {
                animateClose();
                open(selected.children, selected, centerX, centerY);
                pendingItem = null;
            }
            // An item with both children and an action opens its submenu, runs the action, then
            // closes the submenu's ring.
            if (selected.action != null) {
                selected.action.run();
                animateClose();
                pendingItem = null;
            }
        } else {
            animateClose();
        }
    }

    /**
     * Items are spaced evenly from angle 0: five items sit at 0, 72, 144, 216 and 288. An empty
     * list makes 360 / size throw ArithmeticException.
     */
    public void open(final List items, final RadialMenuItem owner, final int x, final int y) {

        centerX = x;
        centerY = y;

        selectedItem = owner;
        this.items = items;

        int angle = 0;
        int total = 360 / items.size();
        for (int n = 0; n < items.size(); n++) {
            RadialMenuItem item = (RadialMenuItem) items.get(n);
            item.angle = angle;
            item.radius = radius;
            angle += total;
        }

        // pre-rotate items back so the grow animation ends at their final angles
        int offset = 0;
        // The neighbour differences telescope to the last step minus the first, 100 - 20 = 80
        // degrees, which is the total turn the frames below add back.
        for (int n = 0; n < growSteps.length; n++) {
            if (n > 0) {
                int addValue = (growSteps[n] - growSteps[n - 1]);
                offset += addValue;
            }
        }
        for (int i = 0; i < items.size(); i++) {
            RadialMenuItem item = (RadialMenuItem) items.get(i);
            item.angle -= offset;
        }

        for (int n = 0; n < growSteps.length; n++) {
            host.stopAnimation();

            int i = 0;

            // With radius 100 and step 20, this frame's radius is held at 50.
            int expandedRadius = (radius * growSteps[n]) / 100;
            if (expandedRadius < (radius * 0.5)) {
                expandedRadius = (int) (radius * 0.5);
            }

            // The centre is moved so that 1.5 frame radii fit inside the canvas. With
            // expandedRadius 50 and a touch at x 20, centerX becomes 75. The moved centre is kept
            // for later frames and for closing.
            if (centerX - expandedRadius * 1.5 < 0) {
                centerX = (int) (expandedRadius * 1.5);
            }
            if (centerX + expandedRadius * 1.5 > canvasWidth) {
                centerX = (int) (canvasWidth - expandedRadius * 1.5);
            }
            if (centerY - expandedRadius * 1.5 < 0) {
                centerY = (int) (expandedRadius * 1.5);
            }
            if (centerY + expandedRadius * 1.5 > canvasHeight) {
                centerY = (int) (canvasHeight - expandedRadius * 1.5);
            }

            for (i = 0; i < items.size(); i++) {
                RadialMenuItem item = (RadialMenuItem) items.get(i);
                item.scalePercent = growSteps[n];
                item.centerX = centerX;
                item.centerY = centerY;
                if (n > 0)
                    item.angle += (growSteps[n] - growSteps[n - 1]);
                item.draw(surface);
            }
            host.setClip(centerX - expandedRadius * 2, centerY - expandedRadius * 2, expandedRadius * 4, expandedRadius * 4);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }
        }
        expanded = true;
    }
}
