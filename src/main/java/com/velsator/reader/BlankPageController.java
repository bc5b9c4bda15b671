package com.velsator.reader;

import android.graphics.Bitmap;

import com.velsator.config.GradientBitmaps;
import com.velsator.events.Action;

/**
 * Controller that shows a gradient background and runs a delayed callback
 */
public final class BlankPageController implements PageSurface {

    /** Currently active view */
    private PageView canvas;

    /** Callback run after the delay. */
    Action callback;

    /**
     * Instantiates a new blank page controller.
     *
     * @param s the callback
     */
    public BlankPageController(Action s) {
        this.callback = s;
    }

    /**
     * Refreshes document
     */
    @Override
    public final void onSizeChanged() {
        // reload only repaints the gradient background.
        onShow();
    }

    /**
     * Handles key presses
     */
    @Override
    public final void onKeyDown(int keyCode) {
    }

    /**
     * Event handler.
     */
    @Override
    public final void onPress(int x, int y) {
    }

    /**
     * Restricts canvas area within which all drawing will be done
     */
    @Override
    public final void setClip(int minX, int minY, int maxX, int maxY) {
        canvas.invalidateRect(minX, minY, maxX, maxY);
    }

    @Override
    public final void attach(final PageView view) {
        this.canvas = view;
    }

    @Override
    public final void detach() {
        canvas = null;
    }

    /**
     * Drag.
     */
    @Override
    public final void onDrag(int x, int y) {
    }

    /**
     * Draws the gradient background.
     */
    @Override
    public final void onShow() {
        // Full-canvas vertical gradient between two fixed blue shades; needs an attached view.
        Bitmap examples = GradientBitmaps.createGradient(0xff1f92f0, 0xff0252ba, canvas.getLogicalWidth(), canvas.getLogicalHeight());
        canvas.drawBitmap(examples, 0, 0);
    }

    /**
     * Drag.
     */
    @Override
    public final void onRelease(int x, int y) {
     
    }

    @Override
    public final int getWidth2() {
        return canvas.getLogicalWidth();
    }

    /**
     * Zoom.
     */
    @Override
    public final void onClick(int x, int y) {
    }

    /**
     * On long press.
     */
    @Override
    public final void onLongPress(final int x, final int y) {

    }

    @Override
    public final PageView getCanvas() {
        // Always returns null, unlike ReaderController.
        return null;
    }

    @Override
    public final void refresh() {
        
    }

    @Override
    public final int getHeight2() {
        return canvas.getLogicalHeight();
    }

    @Override
    public final void clearOverlay() {
        
    }

    @Override
    public final void onStart() {
        // Each start schedules the callback to run after the delay.
        new DelayedRefreshTask(this).execute();
    }
}
