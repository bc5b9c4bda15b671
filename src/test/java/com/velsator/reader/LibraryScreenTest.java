/*
 * Drives the library screen of a simulated 360 by 640 dp device under Robolectric, with a fresh
 * Device over the stub books folder in each test. One test checks the start menu and the Menu key:
 * it tracks the bar by the ReaderView's menuOpen flag and by one pixel near the bottom edge. It
 * then confirms Exit, which must finish the activity. The other test counts grey outline pixels of
 * the centred loading box before and after a slow value arrives.
 */
package com.velsator.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import com.velsator.FoliantActivity;
import com.velsator.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LibraryScreenTest {

    @Test
    public void startMenuKeyBarAndExit() throws Exception {
        Device device = Device.start(Reading.BOOKS);
        assertEquals("Library", Screen.menu().getTitle());
        assertNotNull(Screen.row("All books"));
        // (180, 604) lies in the lowest strip of the 640 px screen. While the bar is open this
        // pixel must change, and once the bar closes it must return to its first colour, so the
        // bar leaves nothing drawn behind.
        int page = device.screen().getPixel(180, 604);
        device.key(KeyEvent.KEYCODE_MENU);
        assertTrue(((ReaderView) Screen.page()).menuOpen);
        assertNotEquals(page, device.screen().getPixel(180, 604));
        device.key(KeyEvent.KEYCODE_MENU);
        assertFalse(((ReaderView) Screen.page()).menuOpen);
        assertEquals(page, device.screen().getPixel(180, 604));

        // The bar has to be open again, because tapBarButton takes its buttons from the
        // ReaderView's items list.
        device.key(KeyEvent.KEYCODE_MENU);
        // Button 4 is Exit; it opens a message bubble, and its top button confirms.
        Screen.tapBarButton(device, 4);
        assertNotNull(Screen.popup());
        Screen.tapPopup(device, true);
        assertTrue(FoliantActivity.activity.isFinishing());
    }

    @Test
    public void aSlowLoadShowsTheLoadingFrames() throws Exception {
        Device device = Device.start(Reading.BOOKS);
        // The frame is a 32 px square centred in a box with a 10 px border, outlined in grey.
        int left = (device.view.getWidth() - 32) / 2 - 10;
        int top = (device.view.getHeight() - 32) / 2 - 10;
        // Right after start, fewer than all 50 sampled pixels are outlined yet.
        assertTrue(outlined(device.screen(), left, top) < 50);
        // The supplier sleeps 900 ms, so the load lasts long enough for the frames to be drawn,
        // and its return value must come back unchanged.
        Object value = device.view.waitForValue(() -> {
            try {
                Thread.sleep(900);
            } catch (InterruptedException e) {
                // A supplier cannot throw the checked InterruptedException, so an interruption
                // becomes a test failure.
                throw new AssertionError(e);
            }
            return "loaded";
        });
        assertEquals("loaded", value);
        assertEquals(50, outlined(device.screen(), left, top));
    }

    /** How many pixels of the box's top edge are drawn grey over a white inside. */
    private static int outlined(Bitmap screen, int left, int top) {
        int n = 0;
        // Samples x from left + 1 to left + 50. A pixel counts when its red channel is below 0xd0,
        // so it is darker than near-white, and the pixel just below it is pure white.
        for (int x = left + 1; x < left + 51; x++) {
            if (Color.red(screen.getPixel(x, top)) < 0xd0 && screen.getPixel(x, top + 1) == Color.WHITE) n++;
        }
        return n;
    }
}
