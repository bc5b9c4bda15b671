/*
 * Base for loaders that fetch and scale book images on a background thread. Callers queue blocks
 * with extractImage. startExtractor starts a worker only when none is marked running. The worker
 * drains the queue and asks the subclass's getImage for each bitmap. It sets a block to state 3
 * when the image is loaded, or to 2 when it is not. resizeImage fits bitmaps to the screen, and
 * stop empties the queue and keeps further work from starting.
 */
package com.velsator.source.imageloader;

import android.graphics.Bitmap;

import com.velsator.components.ImageBlock;
import com.velsator.managers.SettingsManager;
import com.velsator.utils.Utils;

import java.util.Stack;

/**
 * Loads images of different kind <br>
 * and notifies caller when image loaded
 */
public abstract class ImageLoader {

    /**
     * True while a worker thread is draining the queue; the worker resets it itself once the queue
     * is empty or stop was called.
     */
    protected boolean running;
    /**
     * Cleared by stop and never set again here, so after stop no worker starts and results still
     * in flight are dropped.
     */
    protected boolean allowRunning = true;
    protected Stack<ImageBlock> imageStack = new Stack<>();

    /**
     * Scales so the longer side equals nine tenths of the shorter screen side, keeping the aspect
     * ratio; images already within that limit are returned unchanged. On a 1080x1920 screen the
     * limit is 972, so a 2000x1000 image becomes 972x486. A square image gets 972 on both sides,
     * since both branches take secondSize.
     */
    public Bitmap resizeImage(Bitmap image, ImageBlock imageBlock) throws Exception {
        // smaller side of the screen
        int maxSize = Math.min(imageBlock.screenWidth,imageBlock.screenHeight);
        // leave a margin of a tenth so the image fits on screen
        maxSize = maxSize - maxSize / 10;
        int imageMaxSize = Math.max(image.getWidth(), image.getHeight());
        if (imageMaxSize > maxSize) {
            int secondSize = Math.min(image.getWidth(), image.getHeight()) * maxSize / imageMaxSize;
            int width = image.getWidth() > image.getHeight() ? maxSize : secondSize;
            int height = image.getWidth() < image.getHeight() ? maxSize : secondSize;
            // image quality 1 - high
            if (SettingsManager.instance.getSettings().imageQuality == 1)
                image = Utils.resizeImageHigh(image, width, height);
            else
                image = Utils.resizeImageLow(image, width, height);
        }
        return image;
    }

    /**
     * Extract images from book. If the imageBlock is empty or
     * image not exists watcher become notified
     * @param image - image to extract
     */
    public void extractImage(final ImageBlock image) {
        // New blocks go to the bottom of the stack while pop takes from the top, so images load in
        // the order they were requested.
        imageStack.insertElementAt(image, 0);
        startExtractor();
    }

    protected synchronized void startExtractor() {
        if (!running && allowRunning) {
            running = true;
            Thread t = new Thread() {
                public void run() {
                    while (!imageStack.empty()) {
                        final ImageBlock imageBlock = imageStack.pop();
                        try {
                            // image quality 2 - images disabled; block state 2 - not loaded
                            if (SettingsManager.instance.getSettings().imageQuality == 2) {
                                imageBlock.setState(2);
                                continue;
                            }
                            // Blocks flagged noNeedToLoad are passed over without any state
                            // change.
                            if (!imageBlock.noNeedToLoad) {
                                Bitmap image = getImage(imageBlock);
                                // If stop was called while getImage ran, its result is discarded
                                // and the block state is left alone.
                                if (allowRunning) {
                                    if (image != null) {
                                        imageBlock.setImage(image);
                                        // block state 3 - loaded
                                        imageBlock.setState(3);
                                    } else {
                                        imageBlock.setState(2);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while loading marks the block as not loaded.
                            try {
                                imageBlock.setState(2);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        if (!allowRunning)
                            break;
                    }
                    running = false;
                }
            };
            t.start();
        }
    }

    public void stop() {
        imageStack.removeAllElements();
        allowRunning = false;
    }

    protected abstract Bitmap getImage(ImageBlock imageBlock) throws Exception;
}
