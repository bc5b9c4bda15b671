/*
 * Base for image loaders that fill ImageBlocks on a background thread, with subclasses supplying
 * loadBitmap. enqueue inserts a block at index 0 of the stack and starts a LoaderThread if none is
 * running. The thread pops from the top of the stack, so the earliest request still queued is
 * loaded first. stop empties the queue and disables the loader.
 */
package com.velsator.image;

import android.graphics.Bitmap;

import com.velsator.config.GraphicsUtils;
import com.velsator.layout.ImageBlock;
import com.velsator.library.SettingsHolder;

import java.io.IOException;
import java.util.Stack;

public abstract class ImageLoader {
    
    protected Stack queue;
    protected boolean threadRunning;
    protected boolean enabled;
    
    public ImageLoader() {
        this.enabled = true;
        this.queue = new Stack();
    }
    
    protected abstract Bitmap loadBitmap(ImageBlock imgBlock) throws IOException, IllegalAccessException, InstantiationException;

    public static Bitmap scaleBitmap(Bitmap bitmap, ImageBlock imgBlock) throws IllegalAccessException, InstantiationException {
        // The longest side is capped at the smaller of block width and page height, minus a tenth
        // in integer division. For example, width 600 and page height 800 give minSide 600 and
        // maxSide 540, so a 1080x720 bitmap becomes 540x360.
        final int minSide = Math.min(imgBlock.width, imgBlock.pageHeight);
        final int maxSide = minSide - minSide / 10;
        final int side = Math.max(bitmap.getWidth(), bitmap.getHeight());

        if (side > maxSide) {
            int w, h;
            // The short side is scaled by the same ratio; it is multiplied before dividing so
            // integer division loses less.
            int opposide = Math.min(bitmap.getWidth(), bitmap.getHeight()) * maxSide / side;
            if (bitmap.getWidth() > bitmap.getHeight()) {
                h = opposide;
                w = maxSide;
            } else if (bitmap.getWidth() < bitmap.getHeight()) {
                w = opposide;
                h = maxSide;
            } else {
                w = maxSide;
                h = maxSide;
            }
            // Quality setting 1 uses the smooth scaler, and any other value uses the plain one.
            switch (SettingsHolder.INSTANCE.getSettings().imageQuality) {
                case 1:
                    return GraphicsUtils.scaleSmooth(bitmap, w, h);
                default:
                    return GraphicsUtils.scaleBitmap(bitmap, w, h);
            }
        } else
            return bitmap;
    }
    
    /**
     * Runs under the loader's lock, which LoaderThread also takes when it finds the queue empty
     * and clears threadRunning.
     */
    private synchronized void startThread() {
        if (!this.threadRunning) {
            if (this.enabled) {
                this.threadRunning = true;
                LoaderThread thread = new LoaderThread(this);
                thread.start();
            }
        }
    }

    public final void stop() {
        // Once enabled is false, enqueue still adds blocks, but startThread no longer starts a
        // thread.
        this.queue.removeAllElements();
        this.enabled = false;
    }

    public final void enqueue(ImageBlock imgBlock) {
        this.queue.insertElementAt(imgBlock, 0);
        this.startThread();
    }
    
}
