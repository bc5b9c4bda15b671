/*
 * Exercises the item bar that the Menu key opens over an open book. It covers bookmarking, style
 * profiles, rotation (including an orientation sensor event) and search with its navigator bar.
 * Each test opens a book through Reading.open and taps bar buttons by index with Reading.tapItem.
 * It reads the results from the singletons AnnotationManager, StyleManager and SettingsHolder, or
 * from private fields through Screen.field. The last test first writes a small text file to
 * external storage, so that a search can be checked after a partial repeat.
 */
package com.velsator.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.KeyEvent;

import com.velsator.FoliantActivity;
import com.velsator.database.entities.Bookmark;
import com.velsator.library.AnnotationManager;
import com.velsator.library.BrightnessController;
import com.velsator.library.SettingsHolder;
import com.velsator.library.StyleManager;
import com.velsator.library.TextSearcher;
import com.velsator.model.Button;
import com.velsator.radialmenu.SearchBar;
import com.velsator.render.PageView;
import com.velsator.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ReaderMenuTest {

    @Test
    public void bookmarkAndStyleFromTheItemBar() throws Exception {
        Device device = Device.start(Reading.BOOKS);
        PageView page = Reading.open(device, "harbour-notes.txt").document;
        // Moves one page on, so the bookmark must record the first visible offset of the page
        // shown then.
        device.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        device.key(KeyEvent.KEYCODE_MENU);
        Reading.tapItem(device, 0);
        List<Bookmark> marks = AnnotationManager.INSTANCE.getBookmarks(page.getBook());
        assertEquals(1, marks.size());
        assertEquals(page.getFirstVisibleOffset(), marks.get(0).position);
        // Tapping the bookmark button also closes the bar, so items() returns null.
        assertNull(Reading.items());

        int before = StyleManager.INSTANCE.getActiveProfile().getId();
        device.key(KeyEvent.KEYCODE_MENU);
        Reading.tapItem(device, 4);
        List<?> styles = Reading.items();
        assertEquals(StyleManager.INSTANCE.getProfiles().size(), styles.size());
        // Picks whichever of the first two style buttons is not toggled, so the tap changes the
        // profile: if button 0 is active, button 1 is tapped.
        int other = ((Button) styles.get(0)).isToggled() ? 1 : 0;
        Reading.tapItem(device, other);
        int after = StyleManager.INSTANCE.getActiveProfile().getId();
        assertTrue(after != before);
        // The new profile must be both the active one and the one the open page uses.
        assertEquals(after, page.getProfile().getId());
    }

    @Test
    public void rotateTheBook() throws Exception {
        Device device = Device.start(Reading.BOOKS);
        Reading.open(device, "harbour-notes.txt");
        device.key(KeyEvent.KEYCODE_MENU);
        // Button 2 opens the rotation choices, and choice 0 stores the value asserted below.
        Reading.tapItem(device, 2);
        Reading.tapItem(device, 0);
        assertEquals(12345, SettingsHolder.INSTANCE.getSettings().rotateBook);
        assertEquals(360, device.view.getLogicalWidth());
        assertEquals(0, BrightnessController.getMode());
        // Auto: the view follows the pose the orientation sensor reports.
        SensorManager sensors = (SensorManager) FoliantActivity.activity.getSystemService(Context.SENSOR_SERVICE);
        // For TYPE_ORIENTATION, values[2] is the roll. With roll 80 the auto setting turns the
        // view, and the logical width changes from 360 to 640.
        Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION)).setValues(new float[] {0, 0, 80}).build());
        assertEquals(640, device.view.getLogicalWidth());
        assertEquals(90, BrightnessController.getMode());
        // Leaving the book returns the library screen to the portrait width.
        device.key(KeyEvent.KEYCODE_BACK);
        assertEquals(360, device.view.getLogicalWidth());

        Screen.tapRow(device, "Read");
        PageView page = ((ReaderController) Screen.page()).document;
        device.key(KeyEvent.KEYCODE_MENU);
        Reading.tapItem(device, 2);
        // Choice 2 fixes the rotation at 90 degrees, so the logical size swaps to 640 by 360 and
        // the page is laid out 640 wide.
        Reading.tapItem(device, 2);
        assertEquals(90, SettingsHolder.INSTANCE.getSettings().rotateBook);
        assertEquals(640, device.view.getLogicalWidth());
        assertEquals(360, device.view.getLogicalHeight());
        assertEquals(640, page.getWidth());
        // At 90 degrees the page's right half is the lower half of the screen.
        int first = page.getFirstVisibleOffset();
        // A tap at y 500 turns forward and a tap at y 100 turns back to the first offset.
        device.tap(180, 500);
        assertTrue(page.getFirstVisibleOffset() > first);
        device.tap(180, 100);
        assertEquals(first, page.getFirstVisibleOffset());
        device.key(KeyEvent.KEYCODE_BACK);
        assertEquals(360, device.view.getLogicalWidth());
    }

    @Test
    public void searchTheBook() throws Exception {
        Device device = Device.start(Reading.BOOKS);
        PageView page = Reading.open(device, "harbour-notes.txt").document;
        device.key(KeyEvent.KEYCODE_MENU);
        Reading.tapItem(device, 1);
        Screen.enterText(device, "Harbour");
        // "Harbour" occurs in the book, so the page enters navigation with the search bar.
        assertTrue(page.isNavigating());
        SearchBar bar = (SearchBar) Screen.field(page, PageView.class, "navigator");
        // y is the bar's middle. Taps centred on a square of the bar's size, 5 px in from the
        // right edge, go to the next match, the same square at the left edge goes to the previous
        // one, and a tap at the middle ends navigation.
        int y = bar.top + bar.getSize() / 2;
        int first = page.getFirstVisibleOffset();
        device.tap(page.getWidth() - 5 - bar.getSize() / 2, y);
        int second = page.getFirstVisibleOffset();
        assertTrue(second > first);
        device.tap(page.getWidth() - 5 - bar.getSize() / 2, y);
        int third = page.getFirstVisibleOffset();
        assertTrue(third > second);
        device.tap(5 + bar.getSize() / 2, y);
        assertTrue(page.getFirstVisibleOffset() < third);
        device.tap(page.getWidth() / 2, y);
        assertFalse(page.isNavigating());

        int at = page.getFirstVisibleOffset();
        device.key(KeyEvent.KEYCODE_MENU);
        Reading.tapItem(device, 1);
        Screen.enterText(device, "zebra");
        // "zebra" has no match: navigation does not start, the position stays, and the controller
        // shows an overlay.
        assertFalse(page.isNavigating());
        assertEquals(at, page.getFirstVisibleOffset());
        assertNotNull(Screen.field(Screen.page(), ReaderController.class, "overlay"));
    }

    @Test
    public void searchFindsAWordAfterAPartialRepeatAndWhereItStarts() throws Exception {
        Device device = Device.start(Reading.BOOKS);
        Files.write(new File(Environment.getExternalStorageDirectory(), "river.txt").toPath(), "The Mississippi river.".getBytes("utf-8"));
        PageView page = Reading.open(device, "river.txt").document;
        // In "The Mississippi river.", "si" at indices 7 and 8 is followed by s instead of p. The
        // searcher must restart without skipping, so the full match "sip" starts at s10, i11, p12,
        // and findNext(-1) returns 10.
        assertEquals(10, new TextSearcher().search(page.getBook(), "sip".toCharArray()).findNext(-1));
        device.key(KeyEvent.KEYCODE_MENU);
        Reading.tapItem(device, 1);
        // "issippi" starts at index 8, after the partial "issi" at 5 to 8 fails on s9, so the
        // search must still find it through the dialog.
        Screen.enterText(device, "issippi");
        assertTrue(page.isNavigating());
    }
}
