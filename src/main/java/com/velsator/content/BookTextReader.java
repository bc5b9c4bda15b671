/*
 * Extracts and caches the markup inside a book file's body element, keyed by an id of the form
 * file#fragment. getText checks the inherited cache first. On a miss it finds the manifest item
 * whose url contains the file part and tokenizes that file with the book's charset. It then
 * captures everything between the opening and closing body tags into a buffer whose length comes
 * from ChunkSizes. The tokenizer field is only set while one read is running.
 */
package com.velsator.content;

import com.velsator.html2.ChunkSizes;
import com.velsator.epub.Book;
import com.velsator.epub.ManifestItem;
import com.velsator.html.HtmlTokenizer;

import java.io.IOException;
import java.util.Iterator;

public final class BookTextReader extends SectionCache {

    private HtmlTokenizer parser;
    private Book book;

    public BookTextReader(Book book) {
        this.book = book;
    }
   
    // token codes: 1 = opening tag, 2 = end of input, 4 = closing tag
    private String readBodyText(String path) throws IOException {
        // A new tokenizer is made for each call, so every read starts at the top of the file.
        this.parser = new HtmlTokenizer(path, this.book.charset);
        
        // Skips tokens until an opening body tag or the end of input; if the input ends first, the
        // capture loop below does not run.
        int r = parser.advance();
        while (r != 2 &&
               (r != 1 ||
                !"body".equals(parser.readTag().getName()))) {

            r = parser.advance();
        }
        // Capture is switched on only after the opening body tag has been consumed, so that tag is
        // not part of the result.
        char[] buffer = new char[ChunkSizes.chunkSize()];
        parser.setCaptureBuffer(buffer);
        while (r != 2) {
            if (r == 4 &&
                "body".equals(parser.readTag().getName())) {
                break;
            }
            r = parser.advance();
        }
        // Only the captured chars are kept; capture stops after the closing tag's name, so a
        // trailing "</body" is cut.
        String s = new String(buffer, 0, parser.stopCapture());
        this.parser = null;
        return s.endsWith("</body") ? s.substring(0, s.length() - 6) : s;
    }

    public final String getText(String sectionId) throws IOException {
        String s = this.get(sectionId);
        if (s == null) {
            // For example, 'ch1.xhtml#p3' splits into 'ch1.xhtml' and 'p3'; an id with no '#' or
            // with nothing after it gives one part and returns an empty string.
            String[] sectionParts = sectionId.split("#");
            if (sectionParts.length >= 2) {
                String fileName = sectionParts[0];
                String html = sectionParts[1];
                
                String path = null;
                // The loop has no early exit, so when several urls contain the file name the last
                // one wins; a plain substring test also lets 'ch1' match 'ch10.xhtml'.
                Iterator it = this.book.getManifestItems().iterator();
                while (it.hasNext()) {
                    ManifestItem item = (ManifestItem)it.next();
                    if (item.url.indexOf(fileName) != -1) {
                        path = item.url;
                    }
                }
                
                // An unknown file returns an empty string without caching it, so the manifest is
                // searched again on the next call.
                if (path == null)
                    return "";

                s = this.readBodyText(path);
                if (s == null) {
                    s = this.readBodyText(html);
                }
                // The cache key is the whole id, fragment included, so two ids in the same file
                // each read it once.
                this.put(sectionId, s);
            } else
                s = "";
        }
        return s;
    }
}
