/*
 * Background loop that plays a ReaderView's auto-scroll animation. While the view's animating flag
 * stays set, it scrolls the view by the current entry of scrollSteps, moves the index down by one
 * and keeps the scroll in range. Once the index drops below zero it turns the page. It pauses
 * between steps for the time set by the settings' animationSpeed, and when the flag is cleared it
 * calls completeAnimation on the view.
 */
package com.velsator.reader;

import com.velsator.library.SettingsHolder;

/**
 * Handles auto-scroll animation
 */
final class AutoScrollRunnable implements Runnable {

    private ReaderView dest;

    AutoScrollRunnable(ReaderView v) {
        dest = v;
    }

    @Override
    public final void run() {
        // Falls back to a 1 ms pause when the settings can't be read.
        int animationInterval = 1;
        try {
            animationInterval = SettingsHolder.INSTANCE.getSettings().animationSpeed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        while (dest.animating) {
            try {
                if (dest.group != null) {
                    // The index is clamped to the last step, then counts down; below zero the view
                    // ends the animation.
                    if (dest.animStep >= dest.scrollSteps.length) {
                        dest.animStep = dest.scrollSteps.length - 1;
                    }
                    ReaderView.scrollView(dest, dest.scrollSteps[dest.animStep]);
                    dest.animStep--;
                    dest.clampScroll();
                }
                // Checked even while the view has no group, so a negative index still moves to the
                // next page.
                if (dest.animStep < 0) {
                    dest.nextPage();
                }
                Thread.sleep(animationInterval);
            } catch (Exception e) {
            }
        }
        // Finalize animation
        dest.completeAnimation();
    }
};
