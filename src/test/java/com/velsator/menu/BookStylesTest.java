/*
 * Drives the settings menu on a simulated 360 by 640 screen to edit the default profile's text
 * style, then reads the saved style back and checks each value, including entries above range that
 * come back as 100 and 40. It then opens a book and checks that a drawn word's paint has underline
 * and strikeout set. The second test draws through a Canvas that records the baseline to compare
 * plain, superscript and subscript text.
 */
package com.velsator.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.velsator.layout.FontFlags;
import com.velsator.layout.TextLine;
import com.velsator.library.BookFinalizer;
import com.velsator.library.StyleManager;
import com.velsator.model.BookStyle;
import com.velsator.model.Margins;
import com.velsator.model.TextStyle;
import com.velsator.reader.ReaderController;
import com.velsator.reader.Reading;
import com.velsator.reader.Screen;
import com.velsator.render.PageView;
import com.velsator.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class BookStylesTest {

    @Test
    public void textStyleOfTheActiveProfile() throws Exception {
        Device device = SettingsMenuTest.openSettings();
        Screen.tapRow(device, "Profiles");
        Screen.tapRow(device, "Default");
        Screen.tapRow(device, "Change settings");
        Screen.tapRow(device, "Book styles");
        Screen.tapRow(device, "Text");
        // Taken after entering the Text style so the later assertSame can confirm editing kept the
        // same object in the profile.
        BookStyle text = StyleManager.INSTANCE.getActiveProfile().textStyle;
        Screen.tapRow(device, "Font");
        Screen.tapRow(device, "Monospace");
        Screen.tapRow(device, "Size");
        Screen.enterText(device, "250");
        Screen.tapRow(device, "Colour");
        Screen.tapRow(device, "Red");
        // Each tap turns one flag on; all four are expected set afterwards.
        for (String flag : new String[] {"Bold", "Italic", "Underline", "Strikeout"}) Screen.tapRow(device, flag);
        Screen.tapRow(device, "Alignment");
        Screen.tapRow(device, "Centre");
        Screen.tapRow(device, "Line spacing");
        Screen.enterText(device, "7");
        // Dragging upward scrolls the list so the padding rows come into reach.
        device.drag(180, 500, 180, 200);
        Screen.tapRow(device, "Left padding");
        Screen.enterText(device, "11");
        Screen.tapRow(device, "Right padding");
        Screen.enterText(device, "99");
        assertEquals("Text style", Screen.menu().getTitle());

        assertSame(text, StyleManager.INSTANCE.getActiveProfile().textStyle);
        // Loading by id reads what was saved rather than the object in memory.
        BookStyle stored = (BookStyle) BookFinalizer.load(text.getId(), new BookStyle());
        TextStyle font = stored.getFont();
        assertEquals("__monospace", font.getFontPath());
        assertEquals(100, font.getSize());
        assertEquals(-6487807, font.getColor());
        assertTrue(font.isBold() && font.isItalic() && font.isUnderline() && font.isStrike());
        Margins paragraph = stored.getParagraph();
        // Centre is stored as alignment 0; the indent of 20 was not edited by this test.
        assertEquals(0, paragraph.getAlignment());
        assertEquals(7, paragraph.getLineSpacing());
        assertEquals(11, paragraph.getPaddingLeft());
        assertEquals(40, paragraph.getPaddingRight());
        assertEquals(20, paragraph.getIndent());

        ReaderController reader = Reading.open(device, "harbour-notes.txt");
        PageView page = (PageView) Screen.field(reader, ReaderController.class, "document");
        TextLine word = null;
        // Probes every seventh pixel in row-major order with x = i % 360 and y = i / 360 until a
        // word is found, so i = 367 probes (7, 1).
        for (int i = 0; i < 360 * 640 && word == null; i += 7) word = page.findWordAt(i % 360, i / 360);
        Paint paint = (Paint) Screen.field(word.getFont(), TextStyle.class, "paint");
        assertTrue(paint.isUnderlineText() && paint.isStrikeThruText());
    }

    @Test
    public void superscriptIsRaisedAndSubscriptLowered() {
        float[] baseline = new float[1];
        // Records only the y passed to drawText, which is the baseline compared below.
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                baseline[0] = y;
            }
        };
        TextStyle plain = new TextStyle("__serif");
        plain.drawText(canvas, "x", 0, 0);
        float normal = baseline[0];
        FontFlags flags = new FontFlags();
        flags.superscript = true;
        // A smaller y is higher on screen, so superscript must draw above the plain baseline.
        plain.applyChanges(flags).drawText(canvas, "x", 0, 0);
        assertTrue(baseline[0] < normal);
        flags.superscript = false;
        // Superscript is cleared first so only subscript applies on the shared flags object.
        flags.subscript = true;
        plain.applyChanges(flags).drawText(canvas, "x", 0, 0);
        assertTrue(baseline[0] > normal);
    }
}
