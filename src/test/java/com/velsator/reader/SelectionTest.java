/*
 * Tests text selection in the reader. A long press selects the word under it, and dragging the end
 * handle extends the selection. A second long press opens a radial menu whose items save a quote,
 * search Wikipedia, search the book, copy or share. Two tests check that the last page stays when
 * paging on and that a link's long press shows its footnote. Another checks that a long press
 * right after a tap still selects. Radial items are found by scanning screen points with hitTest
 * and tapping where one hits.
 */
package com.velsator.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.velsator.FoliantActivity;
import com.velsator.config.MessageBubble;
import com.velsator.database.entities.Quote;
import com.velsator.html2.HtmlChapterParser;
import com.velsator.layout.TextLine;
import com.velsator.radialmenu.RadialMenu;
import com.velsator.radialmenu.RadialMenuItem;
import com.velsator.reader.selection.Handle;
import com.velsator.reader.selection.SelectionHandles;
import com.velsator.render.PageRenderer;
import com.velsator.render.PageView;
import com.velsator.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SelectionTest {

    @Test
    public void selectDragTheHandleAndQuote() throws Exception {
        Device device = Device.start(Reading.BOOKS);
        ReaderController reader = Reading.open(device, "harbour-notes.txt");
        PageView page = reader.document;
        // Takes the expected word from the layout before pressing, so the test does not depend on
        // the book's text.
        String word = page.findWordAt(120, 100).text;
        device.longPress(120, 100);
        assertEquals(word, page.getSelectedText());

        SelectionHandles handles = (SelectionHandles) Screen.field(reader, ReaderController.class, "dragSelection");
        Handle end = (Handle) Screen.field(handles, SelectionHandles.class, "endHandle");
        // Grabs the handle half a width above its lower end and drags to (300, 240). The result
        // must begin with the word and a space and be more than ten characters longer.
        device.drag((int) end.x, (int) end.y + end.height - end.width / 2, 300, 240);
        String selected = page.getSelectedText();
        assertTrue(selected, selected.startsWith(word + " ") && selected.length() > word.length() + 10);

        // A long press while a selection exists opens the radial menu, and item 0 saves the
        // selection as a quote.
        device.longPress(200, 300);
        tapRadialItem(device, reader, 0);
        List<Quote> quotes = page.getBook().loadQuotes();
        assertEquals(1, quotes.size());
        assertEquals(selected, quotes.get(0).text);
        assertNull(Screen.field(reader, ReaderController.class, "radialMenu"));
        // Quoting closes the menu and clears the selection.
        assertEquals("", page.getSelectedText());
    }

    @Test
    public void radialMenuWikipediaSearchCopyAndShare() throws Exception {
        Device device = Device.start(Reading.BOOKS);
        ReaderController reader = Reading.open(device, "harbour-notes.txt");
        String word = reader.document.findWordAt(120, 100).text;

        // Item 3 copies, 4 starts a chooser around an ACTION_SEND intent, 1 opens the word's
        // Wikipedia page, and 2 opens an input dialog filled with the word, whose Ok starts
        // navigation.
        selectAndTap(device, reader, 3);
        ClipboardManager clipboard = (ClipboardManager) FoliantActivity.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(word, clipboard.getText().toString());

        selectAndTap(device, reader, 4);
        Intent chooser = Shadows.shadowOf(FoliantActivity.activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(word, share.getStringExtra(Intent.EXTRA_TEXT));

        selectAndTap(device, reader, 1);
        Intent wiki = Shadows.shadowOf(FoliantActivity.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wiki.getAction());
        assertTrue(wiki.getDataString(), wiki.getDataString().endsWith("wikipedia.org/wiki/" + word));

        selectAndTap(device, reader, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(word, ((EditText) Shadows.shadowOf(dialog).getView()).getText().toString());
        Screen.enterText(device, word);
        assertTrue(reader.document.isNavigating());
    }

    @Test
    public void theLastPageStaysAndItsWordsCanBeCopied() throws Exception {
        Device device = Device.start(Reading.BOOKS);
        ReaderController reader = Reading.open(device, "harbour-notes.txt");
        int at;
        Bitmap shown;
        // Presses Volume Down until the first offset stops changing. shown holds the screen from
        // before the last press, which must leave the screen as it was.
        do {
            at = reader.document.getFirstVisibleOffset();
            shown = device.screen();
            device.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        } while (at != reader.document.getFirstVisibleOffset());
        assertTrue(shown.sameAs(device.screen()));

        String word = reader.document.findWordAt(40, 15).text;
        // The first long press selects the word near the top-left and the second opens the radial
        // menu; item 3 copies and clears the selection.
        device.longPress(40, 15);
        device.longPress(40, 15);
        tapRadialItem(device, reader, 3);
        ClipboardManager clipboard = (ClipboardManager) FoliantActivity.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(word, clipboard.getText().toString());
        assertEquals("", reader.document.getSelectedText());
    }

    @Test
    public void footnoteOnALongPressOnItsLink() throws Exception {
        Device device = Device.start(new File("src/test/resources/com/velsator/reader/notes"));
        ReaderController reader = Reading.open(device, "tide-table.fb2");
        int x = 0;
        int y = 0;
        // Scans the top 100 rows left to right, with x = i % 360 and y = i / 360, until a word
        // with a link is found.
        for (int i = 0; i < 360 * 100 && x == 0; i++) {
            TextLine word = reader.document.findWordAt(i % 360, i / 360);
            if (word != null && word.link != null) {
                x = i % 360;
                y = i / 360;
            }
        }
        device.longPress(x, y);
        MessageBubble bubble = (MessageBubble) Screen.field(reader, ReaderController.class, "overlay");
        assertNotNull(bubble);
        PageRenderer text = (PageRenderer) Screen.field(bubble, MessageBubble.class, "messageText");
        // The bubble's text renderer holds the parser of the note, and its html must contain the
        // footnote.
        assertTrue(((String) Screen.field(text.host, HtmlChapterParser.class, "html")).contains("The highest tide of the month."));
        device.key(KeyEvent.KEYCODE_BACK);
        assertNull(Screen.field(reader, ReaderController.class, "overlay"));
        // Back closes only the footnote and leaves the reader shown.
        assertEquals(reader, Screen.page());
    }

    @Test
    public void aLongPressRightAfterATapStillSelects() throws Exception {
        Device device = Device.start(Reading.BOOKS);
        ReaderController reader = Reading.open(device, "harbour-notes.txt");
        String word = reader.document.findWordAt(120, 100).text;
        device.touch(MotionEvent.ACTION_DOWN, 120, 100);
        device.touch(MotionEvent.ACTION_UP, 120, 100);
        // the tap's timer takes its time stamp, and the second press comes 100 ms later, within 350 ms
        Thread.sleep(50);
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        // The long press must still select the word and not be taken as part of the tap.
        device.longPress(120, 100);
        assertEquals(word, reader.document.getSelectedText());
    }

    /** Selects the word at (120, 100), opens the radial menu with a second long press and taps its item i. */
    private static void selectAndTap(Device device, ReaderController reader, int i) throws InterruptedException {
        device.longPress(120, 100);
        device.longPress(120, 100);
        tapRadialItem(device, reader, i);
    }

    private static void tapRadialItem(Device device, ReaderController reader, int i) throws InterruptedException {
        RadialMenu menu = (RadialMenu) Screen.field(reader, ReaderController.class, "radialMenu");
        RadialMenuItem item = (RadialMenuItem) ((List<?>) Screen.field(menu, RadialMenu.class, "items")).get(i);
        // Samples every third index across 360 by 640, with x = p % 360 and y = p / 360. The scan
        // goes row by row, so the first hit lies near the item's top, and the tap goes a quarter
        // radius lower.
        for (int p = 0; p < 360 * 640; p += 3) {
            if (item.hitTest(p % 360, p / 360)) {
                device.tap(p % 360, p / 360 + item.radius / 4);
                return;
            }
        }
        // No sampled point hit the item.
        throw new AssertionError("radial menu item " + i + " not shown");
    }
}
