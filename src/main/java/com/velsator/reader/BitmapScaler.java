/*
 * Worker that loads a cover image for a PageView2, shrinks it to fit within maxWidth by maxHeight
 * while keeping its aspect ratio, stores it as the page's cover and then tells the page the load
 * is done and asks it to draw the cover. It runs off the UI thread and changes the page's cover
 * field directly.
 */
package com.velsator.reader;

import android.graphics.Bitmap;

import com.velsator.catalog.ImageLoader;
import com.velsator.config.GraphicsUtils;

/**
 * Worker thread that replaces cover image with smaller version
 */
final class BitmapScaler implements Runnable {

    private PageView2 owner;

    private final String path;

    private final int maxWidth;

    private final int maxHeight;

    BitmapScaler(PageView2 c, String cp, int w, int h) {
        owner = c;
        path = cp;
        maxWidth = w;
        maxHeight = h;
    }

    @Override
    public final void run() {
        android.graphics.Bitmap bmp;
        try {
            // The image loader's queue is cleared before this decode starts.
            ImageLoader.clearQueue();
            bmp = ImageLoader.decodeBitmap(path);
            // Height is fitted first, then width; integer division truncates. E.g. 800x1200 into
            // 600x800 gives h 800, w 800*800/1200 = 533, and 533 fits. Another case: 1000x500 into
            // 600x800 keeps h 500, then w 1000 > 600 gives w 600, h 500*600/1000 = 300.
            if (bmp != null && (bmp.getWidth() > maxWidth || bmp.getHeight() > maxHeight)) {
                int h = bmp.getHeight();
                int w = bmp.getWidth();
                if (bmp.getHeight() > maxHeight) {
                    h = maxHeight;
                    w = bmp.getWidth() * h / bmp.getHeight();
                }
                if (w > maxWidth) {
                    w = maxWidth;
                    h = bmp.getHeight() * w / bmp.getWidth();
                }
                owner.cover = GraphicsUtils.scaleSmooth(bmp, w, h);
                // Only a scaled cover is recolored and redrawn here.
                owner.recolorBitmap();
                owner.canvas.redraw();
            } else if (bmp != null) {
                // An image that already fits is stored as is, with no recolor or redraw in this
                // step.
                owner.cover = bmp;
            }
        } catch (Exception e) {
        } finally {
            // In the finally block, so the page hears the load has finished even when decoding
            // fails or returns null.
            owner.onCoverLoaded();
        }
        // Runs after the finally block, even when no smaller version was made; the page may be
        // gone by then.
        try {
            owner.drawCover();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
