/*
 * Checks how a paragraph breaks a word that overruns a line when hyphenation is on or off. Each
 * test builds a one-style paragraph from TextLine pieces and sets their fonts from the paragraph
 * style. It then sets the paragraph width from measured text so that only a chosen part of the
 * word fits, and calls getHeight to run the layout. getWordCount and getWord show the pieces the
 * word was split into and the line each piece sits on.
 */
package com.velsator.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velsator.library.SettingsHolder;
import com.velsator.model.BookStyle;
import com.velsator.model.Margins;
import com.velsator.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class HyphenationTest {

    @Test
    public void aLongWordAtTheLineEndIsSplitOnlyWithHyphenationOn() throws Exception {
        Device.start(new File("stubs/books"));
        Paragraph paragraph = new Paragraph();
        paragraph.setStyleKind(1);
        // "A" covers characters 0 to 1 and the long word 2 to 11, one space apart.
        TextLine a = new TextLine("A", 0, 1, new FontFlags());
        TextLine word = new TextLine("hyphenation", 2, 11, new FontFlags());
        paragraph.setWords(List.of(a, word));
        BookStyle style = paragraph.getStyle();
        // Fonts are set from the paragraph style before any measuring, since TextWord widths
        // depend on them.
        a.setFont(style.getFont().applyChanges(a.flags));
        word.setFont(style.getFont().applyChanges(word.flags));
        Margins m = style.getParagraph();
        // "A" and four fifths of the word fit on the first line.
        paragraph.setWidth((int) (m.getPaddingLeft() + m.getPaddingRight() + m.getIndent()
                + new TextWord(a).getRightEdge() + new TextWord(word).measureWidth() * 4 / 5));

        SettingsHolder.INSTANCE.getSettings().hyphenation = true;
        // getHeight lays the paragraph out, which fills lines and splits words.
        paragraph.getHeight();
        assertEquals(2, paragraph.lines.size());
        assertEquals(2, word.getWordCount());
        String first = word.getWord(0).toString();
        assertEquals("hyphen-", first);
        // Dropping the first piece's trailing hyphen and joining the pieces gives back the word.
        assertEquals("hyphenation", first.substring(0, first.length() - 1) + word.getWord(1));
        assertSame(paragraph.lines.get(0), word.getWord(0).line);
        assertSame(paragraph.lines.get(1), word.getWord(1).line);

        SettingsHolder.INSTANCE.getSettings().hyphenation = false;
        // Without invalidate, getHeight would keep the earlier split lines and ignore the changed
        // setting.
        paragraph.invalidate();
        paragraph.getHeight();
        assertEquals(1, word.getWordCount());
        assertEquals("hyphenation", word.getWord(0).toString());
        // With hyphenation off, the whole word moves to the second line.
        assertSame(paragraph.lines.get(1), word.getWord(0).line);
    }

    @Test
    public void aWordOverThreeLinesKeepsAllItsPieces() throws Exception {
        TextLine word = new TextLine("hyphenation", 0, 11, new FontFlags());
        // "phen-" fits on a line, "hyphen-" and "phenation" do not.
        Paragraph paragraph = layOutAlone(word, 2, 6, true);
        assertEquals(3, paragraph.lines.size());
        assertEquals(3, word.getWordCount());
        assertEquals("hy- phen- ation", word.getWord(0) + " " + word.getWord(1) + " " + word.getWord(2));
    }

    @Test
    public void aFoundWordSplitAtItsOwnHyphenIsDrawn() throws Exception {
        TextLine word = new TextLine("well-known", 0, 10, new FontFlags());
        layOutAlone(word, 0, 5, false);
        // The word breaks at its own hyphen.
        assertEquals("well-", word.getWord(0).toString());
        // a search hit over the whole word, as PageIndex.fillRange marks it
        word.highlightStart = 0;
        // The test passes if drawing the first piece with a highlight that runs past it does not
        // throw.
        word.highlightEnd = 9;
        word.getWord(0).draw(new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)), 0, 0);
    }

    /** Lays the word out alone in a text paragraph just wide enough for its piece from start to end. */
    private static Paragraph layOutAlone(TextLine word, int start, int end, boolean hyphen) throws Exception {
        Device.start(new File("stubs/books"));
        Paragraph paragraph = new Paragraph();
        paragraph.setStyleKind(1);
        paragraph.setWords(List.of(word));
        word.setFont(paragraph.getStyle().getFont().applyChanges(word.flags));
        Margins m = paragraph.getStyle().getParagraph();
        // Worked example: with start 2, end 6 and a hyphen, the measured piece is "phen-", and one
        // extra pixel makes sure it fits despite rounding.
        paragraph.setWidth((int) (m.getPaddingLeft() + m.getPaddingRight() + m.getIndent() + new TextWord(word, start, end, hyphen).measureWidth() + 1));
        // Set on every call, since an earlier test may have switched hyphenation off.
        SettingsHolder.INSTANCE.getSettings().hyphenation = true;
        paragraph.getHeight();
        return paragraph;
    }
}
