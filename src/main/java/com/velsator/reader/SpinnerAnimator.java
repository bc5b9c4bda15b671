/*
 * Loop that animates a spinner on a PageView2's canvas while its loading flag is set. Every 50 ms
 * it moves to the next GraphicsUtils frame, wrapping back to frame zero, and draws that frame in a
 * bordered white box around the given center. When loading ends it draws the cover and redraws the
 * canvas; any exception ends the loop silently.
 */
package com.velsator.reader;

import android.graphics.Bitmap;

import com.velsator.config.GraphicsUtils;

/**
 * Thread that draws progress spinner while document is loading
 */
final class SpinnerAnimator implements Runnable {

    private PageView2 owner;

    private final int centerX;

    private final int centerY;

    SpinnerAnimator(PageView2 c, int dstX, int dstY) {
        owner = c;
        centerX = dstX;
        centerY = dstY;
    }

    @Override
    public final void run() {
        try {
            int n = 0;
            while (owner.loading) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked again after the sleep so no frame is drawn once loading has finished.
                if (owner.loading) {
                    n++;
                    if (n >= GraphicsUtils.frameCount()) {
                        n = 0;
                    }
                    android.graphics.Bitmap bmp = GraphicsUtils.getFrame(n);
                    int workRadius = bmp.getWidth();
                    // The box is the frame plus a 10-pixel margin on each side; e.g. a 40x40 frame
                    // centered at (100,100) gives a 60x60 box at (70,70) with the frame drawn at
                    // (80,80).
                    int x = centerX - (workRadius / 2) - 10;
                    int y = centerY - (bmp.getHeight() / 2) - 10;
                    owner.canvas.drawColorRect(x, y, bmp.getWidth() + 20, bmp.getHeight() + 20, 0xffffffff);
                    owner.canvas.strokeRect(x, y, bmp.getWidth() + 20, bmp.getHeight() + 20);
                    owner.canvas.drawBitmap(bmp, x + 10, y + 10);
                    owner.canvas.invalidateRect(x, y, bmp.getWidth() + 21, bmp.getHeight() + 21);
                }
            }
            owner.drawCover();
            owner.canvas.redraw();
        } catch (Exception e) {
        }
    }
}
