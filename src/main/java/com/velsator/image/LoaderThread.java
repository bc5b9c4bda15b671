package com.velsator.image;

import android.graphics.Bitmap;

import com.velsator.layout.ImageBlock;
import com.velsator.library.SettingsHolder;

/**
 * Drains the loader queue, updating each block's load state, then clears the running flag.
 */
final class LoaderThread extends Thread {
    
    private ImageLoader _loader;

    LoaderThread(ImageLoader loader) {
        super();
        _loader = loader;
    }

    @Override
    public final void run() {
        while (true) {
            ImageBlock imgBlock;
            // The empty check and the cleared flag go together under the loader's lock, so a
            // request enqueued meanwhile starts a new thread.
            synchronized (_loader) {
                if (_loader.queue.empty()) {
                    _loader.threadRunning = false;
                    return;
                }
                imgBlock = (ImageBlock)_loader.queue.pop();
            }
            try {
                // image mode 2: nothing is loaded, the block is marked as failed
                if (SettingsHolder.INSTANCE.getSettings().imageQuality == 2) {
                    // State 2 means failed, also used for null bitmaps and exceptions.
                    imgBlock.setLoadState(2);
                    continue;
                }
                if (!imgBlock.loaded) {
                    
                    Bitmap bmp = _loader.loadBitmap(imgBlock);
                    // A result produced after stop is dropped rather than attached to the block.
                    if (_loader.enabled) {
                        if (bmp != null) {
                            imgBlock.setBitmap(bmp);
                            imgBlock.setLoadState(3);
                        } else {
                            imgBlock.setLoadState(2);
                        }
                    }
                }
            } catch (Exception ex1) {
                // Exceptions never end the thread; the block is marked failed and the loop
                // continues.
                try {
                    imgBlock.setLoadState(2);
                } catch (Exception ex3) {
                    ex3.printStackTrace();
                }
            }
                
            if (!_loader.enabled) {
                break;
            }
        }
        // Reached only after stop.
        _loader.threadRunning = false;
    }
}
