/*
 * Exercises the markup tokenizer on a UTF-8 file, on a capture buffer, and on an entry inside a
 * zip archive. advance returns an event code that is also kept in eventType. In these tests 1
 * comes with a start or self-closing tag, 4 with an end tag, 5 with text, and 2 is returned at the
 * end and keeps being returned. readTag and readText give the current event's content. Positions
 * and total lengths are counted in bytes, so they are checked against UTF-8 byte counts.
 */
package com.velsator.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HtmlTokenizerTest {

    /**
     * "Жар" is three characters but six UTF-8 bytes, so string lengths cannot stand in for
     * positions.
     */
    private static int bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8).length;
    }

    @Test
    public void eventsTagsAndBytePositionsOfAUtf8File() throws Exception {
        String head = "<?xml version=\"1.0\" encoding=\"utf-8\"?><P Class='x' l:href=\"#n&amp;1\">";
        String text = "Жар &amp; &#x41;&lt;";
        String doc = head + "<br/>" + text + "</p>";
        File file = File.createTempFile("tok", ".xml");
        Files.write(file.toPath(), doc.getBytes(StandardCharsets.UTF_8));
        HtmlTokenizer t = new HtmlTokenizer(file.getPath(), null);
        // The total length is the file's size in bytes.
        assertEquals(bytes(doc), t.getTotalLength());

        assertEquals(1, t.advance());
        assertEquals("?xml", t.readTag().getName());
        assertEquals("utf-8", t.readTag().getAttribute("encoding"));
        // The XML declaration is reported like a self-closing tag, with open false.
        assertFalse(t.readTag().open);

        assertEquals(1, t.advance());
        HtmlTag p = t.readTag();
        // Tag and attribute names are lowercased ("P" gives "p", "Class" gives "class"), while
        // attribute values keep their case and have entities decoded.
        assertEquals("p", p.getName());
        assertTrue(p.open);
        assertEquals("x", p.getAttribute("class"));
        assertEquals("#n&1", p.getAttribute("l:href"));
        assertNull(p.getAttribute("id"));
        // endPosition is the byte offset just past the start tag's '>'.
        assertEquals(bytes(head), p.endPosition);

        assertEquals(1, t.advance());
        assertEquals("br", t.readTag().getName());
        assertFalse(t.readTag().open);
        // The self-closing br gives only a start event, so the next event is the text.
        assertEquals(5, t.advance()); // no end event for <br/>
        assertEquals(5, t.eventType);
        assertEquals(bytes(head + "<br/>"), t.getPosition());
        // &amp;, &#x41; and &lt; decode to "&", "A" and "<".
        assertEquals("Жар & A<", t.readText());
        assertEquals(4, t.advance());
        assertEquals("p", t.readTag().getName());
        // After the end tag the position is the end of the document.
        assertEquals(bytes(head + "<br/>" + text + "</p>"), t.getPosition());
        assertEquals(2, t.advance());
        assertEquals(2, t.advance());
        // reset is called after the last event to check that it does not throw.
        t.reset();
    }

    @Test
    public void captureCopiesTheRawSourceUpToTheLastTag() throws Exception {
        // The StringBuffer constructor tokenizes in-memory text instead of a file.
        HtmlTokenizer t = new HtmlTokenizer(new StringBuffer("<section id=\"n1\"><p>One &amp; two</p></section>"));
        // This first advance consumes the section start tag, so the captured text starts after it.
        t.advance();
        char[] buffer = new char[100];
        t.setCaptureBuffer(buffer);
        // Text events are read on the way so that they are consumed. The loop stops at the section
        // end tag.
        while (!(t.advance() == 4 && t.readTag().getName().equals("section"))) {
            t.readText();
        }
        int n = t.stopCapture();
        // The capture ends just before that last tag's '>' and keeps entities raw.
        assertEquals("<p>One &amp; two</p></section", new String(buffer, 0, n));
    }

    @Test
    public void readsAnEntryOfAZipByItsZipfileLocation() throws Exception {
        // The location has the form zipfile:archive,entry.
        HtmlTokenizer t = new HtmlTokenizer("zipfile:stubs/books/winter-roads.fb2.zip,winter-roads.fb2", null);
        // The length is that of the entry, matching the "706 B" size shown for this book in
        // ParseQueueTest.
        assertEquals(706, t.getTotalLength());
        String title = null;
        // Stops at the end event (2) if no book-title tag is found, so a wrong file fails the
        // assertion instead of looping forever.
        while (title == null && t.advance() != 2) {
            if (t.eventType == 1 && t.readTag().getName().equals("book-title")) {
                t.advance();
                title = t.readText();
            }
        }
        assertEquals("Winter Roads", title);
    }
}
