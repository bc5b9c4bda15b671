/*
 * Checks that each book provider, for plain text, FB2 and EPUB, yields the same blocks whether
 * read forward with nextBlock from blockAt(0) or backward with previousBlock from the last block.
 * The helper describe also asserts that paragraph word offsets stay inside their block and
 * strictly increase. Small EPUB and FB2 files are written to temporary files to cover inline tags,
 * inline images and note lookup by id. A missing text file must raise IOException.
 */
package com.velsator.html2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velsator.layout.DividerBlock;
import com.velsator.layout.ImageBlock;
import com.velsator.layout.LayoutBlock;
import com.velsator.layout.Paragraph;
import com.velsator.layout.TextLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BookProvidersTest {

    /**
     * Images become "image " plus their reference and dividers become "-". Paragraphs become their
     * words joined by single spaces, asserting each word's position lies within the block's
     * offsets inclusive and is strictly greater than the one before. Two words sharing an offset
     * therefore fail, and any other block type fails the cast to Paragraph.
     */
    private static String describe(LayoutBlock b) {
        if (b instanceof ImageBlock) return "image " + ((ImageBlock) b).imageRef;
        if (b instanceof DividerBlock) return "-";
        String text = "";
        // Starting at -1 lets a first word at offset 0 pass the strictly-after check.
        int previous = -1;
        for (Object o : ((Paragraph) b).getWords()) {
            TextLine word = (TextLine) o;
            assertTrue(word.position + " " + word + " outside " + b.startOffset + "-" + b.endOffset,
                    word.position >= b.startOffset && word.position <= b.endOffset);
            assertTrue(word.position + " " + word + " not after " + previous, word.position > previous);
            previous = word.position;
            text += (text.isEmpty() ? "" : " ") + word.text;
        }
        return text;
    }

    /** The blocks from the start to the end, checked to be the same when read back from the end. */
    private static List<String> blocks(BookProvider provider) throws Exception {
        List<String> forward = new ArrayList<>();
        List<String> backward = new ArrayList<>();
        LayoutBlock last = null;
        // The forward walk stops when nextBlock returns null, and the final block it reaches is
        // where the backward walk starts.
        for (LayoutBlock b = provider.blockAt(0); b != null; b = provider.nextBlock(b)) {
            forward.add(b.startOffset + " " + describe(b));
            last = b;
        }
        for (LayoutBlock b = last; b != null; b = provider.previousBlock(b)) {
            // Inserting at index 0 puts backward entries in forward order so the lists compare
            // directly; start offsets are part of each entry, so a block rebuilt at a different
            // offset also fails.
            backward.add(0, b.startOffset + " " + describe(b));
        }
        assertEquals(forward, backward);
        List<String> texts = new ArrayList<>();
        // Drops the leading offset and its space, so "0 Harbour Notes" becomes "Harbour Notes".
        for (String s : forward) texts.add(s.substring(s.indexOf(' ') + 1));
        return texts;
    }

    @Test
    public void eachFormatGivesItsBlocksInOrderForwardAndBack() throws Exception {
        List<String> text = blocks(new PlainTextParser("stubs/books/harbour-notes.txt", StandardCharsets.UTF_8));
        assertEquals("Harbour Notes", text.get(0));
        assertEquals("-", text.get(1));
        assertTrue(text.get(2), text.get(2).startsWith("The harbour wakes before the town does."));

        assertEquals(List.of("The Lighthouse Keeper", "Chapter 1", "The lamp was lit at dusk, as every night.",
                        "Nobody sailed past the rocks that autumn.", "Chapter 2", "In spring a single boat came round the cape."),
                blocks(new XmlBookParser("stubs/books/lighthouse.fb2", null)));
        // The note reference "1" stays in the paragraph as an ordinary word.
        assertEquals(List.of("The spring tide 1 came in over the slipway."),
                blocks(new XmlBookParser("src/test/resources/com/velsator/reader/notes/tide-table.fb2", null)));

        assertEquals(List.of("A red boat lay at anchor.", "image ../Images/boat.png", "The tide came in at noon."),
                blocks(new HtmlBookProvider("src/test/resources/books/pictures.epub", null)));
    }

    @Test(expected = IOException.class)
    public void aMissingTextFileFailsToOpen() throws Exception {
        // The expected exception covers the whole method, so the test passes whether the
        // constructor or blockAt(0) throws.
        new PlainTextParser("stubs/books/missing.txt", StandardCharsets.UTF_8).blockAt(0);
    }

    /** An EPUB of one chapter with the given body. */
    private static String epub(String body) throws Exception {
        // A new temporary file is made per call; the manifest lists one XHTML item and the spine
        // references it, so the body is the book's only chapter.
        File epub = File.createTempFile("inline", ".epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            zip.putNextEntry(new ZipEntry("content.opf"));
            zip.write(("<package><manifest><item id=\"c\" href=\"c.html\" media-type=\"application/xhtml+xml\"/>"
                    + "</manifest><spine><itemref idref=\"c\"/></spine></package>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("c.html"));
            zip.write(("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
        return epub.getPath();
    }

    @Test
    public void wordsAfterAnInlineTagKeepTheirOffsetsInAnEpub() throws Exception {
        // The bold word between plain runs must not shift later words' offsets, which describe
        // checks stay in range and increasing.
        assertEquals(List.of("A red boat lay at anchor."),
                blocks(new HtmlBookProvider(epub("<p>A <b>red</b> boat lay at anchor.</p>"), null)));
    }

    @Test
    public void textBeforeAnInlineImageStaysInAnEpub() throws Exception {
        // Text ahead of the img in the same paragraph must come out as its own block before the
        // image, with the src kept exactly as written.
        assertEquals(List.of("A red boat", "image boat.png", "The tide came in."),
                blocks(new HtmlBookProvider(epub("<p>A red boat <img src=\"boat.png\"/></p><p>The tide came in.</p>"), null)));
    }

    @Test
    public void aNoteLinkGetsTheSectionWithItsOwnId() throws Exception {
        File fb2 = File.createTempFile("notes", ".fb2");
        // Because "n1" is a prefix of "n10", getting "One." back would mean the lookup matched
        // only part of the id.
        Files.writeString(fb2.toPath(), "<FictionBook><body><section><p>See<a l:href=\"#n10\">10</a>.</p></section></body>"
                + "<body name=\"notes\"><section id=\"n1\"><p>One.</p></section><section id=\"n10\"><p>Ten.</p></section></body></FictionBook>");
        assertEquals("<p>Ten.</p>", new XmlBookParser(fb2.getPath(), StandardCharsets.UTF_8).getNote("#n10"));
    }
}
