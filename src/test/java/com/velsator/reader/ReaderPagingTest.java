/*
 * Checks page turning and reading positions in the reader. Taps, drags and volume keys turn pages.
 * The status bar shows progress and a battery gauge, and a book reopens where it was left. Paging
 * modes come from the item bar, previews open from the file browser, and saved settings are
 * applied on open. The last test lays out a picture between two paragraphs and checks that the
 * text after it is laid out once, in order. Each test starts a Device, opens a book with
 * Reading.open and compares first visible offsets, screen pixels or private fields read through
 * Screen.field.
 */
package com.velsator.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import com.velsator.config.GraphicsUtils;
import com.velsator.events.LabeledItemView;
import com.velsator.layout.ImageBlock;
import com.velsator.layout.LayoutBlock;
import com.velsator.layout.Line;
import com.velsator.layout.Paragraph;
import com.velsator.layout.TextLine;
import com.velsator.layout.TextWord;
import com.velsator.library.AnnotationManager;
import com.velsator.library.SettingsHolder;
import com.velsator.model.Button;
import com.velsator.model.Settings2;
import com.velsator.radialmenu.ItemBar;
import com.velsator.radialmenu.StatusBar;
import com.velsator.render.PageView;
import com.velsator.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ReaderPagingTest {

    @Test
    public void turnPagesLeaveAndOpenWhereLeft() throws Exception {
        Device device = Device.start(Reading.BOOKS);
        PageView page = Reading.open(device, "harbour-notes.txt").document;
        int first = page.getFirstVisibleOffset();
        // A tap at x 300 turns forward and one at x 50 turns back. Dragging right to left turns
        // forward, left to right turns back, and Volume Down turns forward.
        device.tap(300, 300);
        int second = page.getFirstVisibleOffset();
        assertTrue(second > first);
        device.tap(50, 300);
        assertEquals(first, page.getFirstVisibleOffset());
        device.drag(300, 300, 60, 300);
        assertEquals(second, page.getFirstVisibleOffset());
        device.drag(60, 300, 300, 300);
        assertEquals(first, page.getFirstVisibleOffset());
        device.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(second, page.getFirstVisibleOffset());
        device.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        int third = page.getFirstVisibleOffset();
        assertTrue(third > second);
        StatusBar status = (StatusBar) Screen.field(Screen.page(), ReaderController.class, "statusBar");
        // The status bar's private progress is the page's fraction in percent, within 0.01.
        assertEquals(100 * page.toFraction(page.getVisiblePosition()), (Double) Screen.field(status, StatusBar.class, "progress"), 0.01);
        // The battery icon at the right end of the status bar is filled green for 80 % (9 of 12 rows).
        Bitmap screen = device.screen();
        int green = 0;
        // Counts the rows of column 352, from centerY to centerY + height, whose green exceeds red
        // by more than 16.
        for (int y = status.centerY; y < status.centerY + status.height; y++) {
            if (Color.green(screen.getPixel(352, y)) > Color.red(screen.getPixel(352, y)) + 16) green++;
        }
        assertEquals(9, green);

        device.key(KeyEvent.KEYCODE_BACK);
        LabeledItemView read = (LabeledItemView) Screen.row("Read");
        double percent = AnnotationManager.INSTANCE.getLastReadPosition(page.getBook()).percent;
        // The Read row's subtitle begins with the saved percent truncated to two decimals by
        // GraphicsUtils.truncate, then "% - ".
        assertTrue(read.getSubtitle().startsWith(GraphicsUtils.truncate(percent, 2) + "% - "));
        Screen.tapRow(device, "Read");
        // Reopening lands on the third page, and Volume Up goes back to the second.
        assertEquals(third, ((ReaderController) Screen.page()).document.getFirstVisibleOffset());
        device.key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(second, ((ReaderController) Screen.page()).document.getFirstVisibleOffset());
    }

    @Test
    public void pagingModesFromTheItemBar() throws Exception {
        Device device = Device.start(Reading.BOOKS);
        PageView page = Reading.open(device, "harbour-notes.txt").document;
        Bitmap shown = device.screen();
        device.key(KeyEvent.KEYCODE_MENU);
        // Button 3 replaces the bar's buttons with three paging modes; the second is toggled as
        // the current one.
        Reading.tapItem(device, 3);
        assertEquals(3, Reading.items().size());
        // The new buttons slide in within the bar; the page below it stays as it was.
        int bar = ((ItemBar) Screen.field(Screen.page(), ReaderController.class, "menuBar")).barHeight;
        // Compares the strip from y = bar to y = 2 * bar across the full 360 px width before and
        // after the tap, so the page under the bar must not be redrawn.
        assertTrue(Bitmap.createBitmap(shown, 0, bar, 360, bar).sameAs(Bitmap.createBitmap(device.screen(), 0, bar, 360, bar)));
        assertTrue(((Button) Reading.items().get(1)).isToggled());
        Reading.tapItem(device, 0);
        // Choice 0 stores scrollMode 1 and closes the bar. Then a tap in the lower half (y 450)
        // moves forward and one in the upper half (y 150) moves back.
        assertEquals(1, SettingsHolder.INSTANCE.getSettings().scrollMode);
        assertEquals(null, Reading.items());
        int top = page.getFirstVisibleOffset();
        device.tap(180, 450);
        int lower = page.getFirstVisibleOffset();
        assertTrue(lower > top);
        device.tap(180, 150);
        assertTrue(page.getFirstVisibleOffset() < lower);

        device.key(KeyEvent.KEYCODE_MENU);
        Reading.tapItem(device, 3);
        // The first button is now toggled, matching mode 1.
        assertTrue(((Button) Reading.items().get(0)).isToggled());
        Reading.tapItem(device, 2);
        // Choice 2 stores scrollMode 3. A right-side tap must still move forward, and so must a
        // leftward drag that also rises 50 px.
        assertEquals(3, SettingsHolder.INSTANCE.getSettings().scrollMode);
        int before = page.getFirstVisibleOffset();
        device.tap(300, 300);
        assertTrue(page.getFirstVisibleOffset() > before);
        device.drag(300, 500, 60, 450);
        assertTrue(page.getFirstVisibleOffset() > before);
    }

    @Test
    public void previewFromTheFileBrowser() throws Exception {
        Device device = Device.start(Reading.BOOKS);
        device.key(KeyEvent.KEYCODE_MENU);
        Screen.tapBarButton(device, 1);
        Screen.tapRow(device, "harbour-notes.txt");
        // Opens the file through its Preview row, not through the library; the page must report
        // idle and still turn on a tap.
        Screen.tapRow(device, "Preview");
        PageView page = ((ReaderController) Screen.page()).document;
        assertTrue(page.idle);
        int first = page.getFirstVisibleOffset();
        device.tap(300, 300);
        assertTrue(page.getFirstVisibleOffset() > first);
        device.key(KeyEvent.KEYCODE_MENU);
        // Item 0 of the preview's bar leaves to the file's menu, which offers "Add to library".
        Reading.tapItem(device, 0);
        assertTrue(Screen.page() instanceof ReaderView);
        assertNotNull(Screen.row("Add to library"));
    }

    @Test
    public void theReaderReadsTheSettingsUnderTheNamesWritten() throws Exception {
        Device device = Device.start(Reading.BOOKS);
        Settings2 settings = SettingsHolder.INSTANCE.getSettings();
        // The values are changed and saved before the book opens, so the reader must take them
        // from the stored settings.
        settings.scrollMode = 1;
        settings.rotateBook = 180;
        settings.rotateMenu = 90;
        SettingsHolder.INSTANCE.save();
        PageView page = Reading.open(device, "harbour-notes.txt").document;
        assertEquals(1, Screen.field(page, PageView.class, "mode"));
        // The fully qualified name picks the reader package's PageView, the view that holds the
        // rotation, not the imported render PageView.
        assertEquals(180, Screen.field(device.view, com.velsator.reader.PageView.class, "rotation"));
        // Turned over, the page's lower half is the upper half of the screen.
        int first = page.getFirstVisibleOffset();
        // At 180 degrees a tap in the upper half (y 150) turns forward.
        device.tap(180, 150);
        assertTrue(page.getFirstVisibleOffset() > first);
        device.key(KeyEvent.KEYCODE_BACK);
        // After leaving the book, the view takes rotateMenu, 90, and its logical width becomes
        // 640.
        assertEquals(90, Screen.field(device.view, com.velsator.reader.PageView.class, "rotation"));
        assertEquals(640, device.view.getLogicalWidth());
    }

    @Test
    public void thePictureBetweenTwoParagraphsIsDrawnAndTheTextAfterItOnce() throws Exception {
        // Starts over a resource folder that holds the fb2 book with pictures.
        Device device = Device.start(new File("src/test/resources/com/velsator/reader/picture"));
        PageView page = Reading.open(device, "clock-pictures.fb2").document;
        // The node after the current one is the picture block, and the paragraph follows it.
        LayoutBlock image = page.getCurrentNode().next;
        Paragraph after = (Paragraph) image.next;
        Bitmap picture = (Bitmap) Screen.field(image, ImageBlock.class, "bitmap");
        // x centres the picture in the page width. The sampled screen pixel is its top-left
        // corner, shifted by the margin and the top offset, and its RGB distance to the picture's
        // pixel must be under 16.
        int x = (page.getWidth() - picture.getWidth()) / 2;
        int shown = device.screen().getPixel(page.getMargin() + x, page.getTopOffset() + image.top);
        int want = picture.getPixel(0, 0);
        assertTrue(Math.abs(Color.red(shown) - Color.red(want)) + Math.abs(Color.green(shown) - Color.green(want))
                + Math.abs(Color.blue(shown) - Color.blue(want)) < 16);
        // The paragraph must start at or below the picture's bottom.
        assertTrue(after.top >= image.top + image.getHeight());
        List<Object> words = new ArrayList<>();
        int start = -1;
        for (Object line : after.lines) {
            // Line starts must rise strictly, so no line repeats.
            assertTrue(((Line) line).start > start);
            start = ((Line) line).start;
            for (Object word : ((Line) line).segments) {
                TextLine source = ((TextWord) word).source;
                // A word split into several segments shares one source, so only a change of source
                // is recorded; the list must equal the paragraph's words in order.
                if (words.isEmpty() || words.get(words.size() - 1) != source) words.add(source);
            }
        }
        assertEquals(after.getWords(), words);
    }
}
