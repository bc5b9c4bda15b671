/*
 * Resolves an EPUB note link of the form "file#anchor" and returns the raw content of that file's
 * body element. getNote first asks the base-class history for the id. On a miss it picks the book
 * file whose path contains the part before '#'. findNoteById then opens a fresh parser on that
 * file, skips to the body start tag and captures everything up to the body end tag or the end of
 * the document. The result is stored in the history under the anchor part.
 */
package com.velsator.source.links;

import com.velsator.source.CacheManager;
import com.velsator.source.epub.EPUBFile;
import com.velsator.source.epub.EPUBMetadata;
import com.velsator.utils.xml.XMLParser;

import java.util.List;

public class EPUBLinkLoader extends LinkLoader {

    private static final String BODY = "body";

    private XMLParser parser;

    private EPUBMetadata meta;

    public EPUBLinkLoader(EPUBMetadata meta) {
        this.meta = meta;
    }

    @Override
    public String getNote(String id) throws Exception {
        String note = getValue(id);
        if (note == null) {
            String[] parts = id.split("#");
            if (parts.length >= 2) {
                String file = parts[0];
                String anchor = parts[1];
                String path = null;
                List<EPUBFile> allFiles = meta.getAllFiles();
                for (EPUBFile epubFile : allFiles) {
                    // There is no break, so the last matching file wins; e.g. "ch1.xhtml" matches
                    // "OEBPS/ch1.xhtml" but also "OEBPS/xch1.xhtml".
                    if (epubFile.path.indexOf(file) != -1) {
                        path = epubFile.path;
                    }
                }
                // An id with no matching file, or with no '#', returns an empty string that is not
                // added to the history.
                if (path == null) {
                    return "";
                }
                note = findNoteById(path);
                if (note == null) {
                    note = findNoteById(anchor);
                }
                addValue(anchor, note);
            } else {
                return "";
            }
        }
        return note;
    }

    // parser states: 1 - start tag, 2 - end of document, 4 - end tag
    private String findNoteById(String path) throws Exception {
        parser = new XMLParser(path, meta.encoding);
        int state = parser.next();
        // Skips tokens until the body start tag or the end of the document; a document without a
        // body goes straight past the capture loop below.
        while (state != 2 &&
                (state != 1 || !BODY.equals(parser.getTag().getName()))) {
            state = parser.next();
        }
        // The buffer is sized from the cache setting; the returned string is the captured text,
        // without unused trailing chars.
        char[] buffer = new char[CacheManager.getCacheByteSize()];
        parser.startClientBuffer(buffer);
        while (state != 2) {
            if (state == 4 && BODY.equals(parser.getTag().getName())) {
                parser.stopClientBuffer();
                // The parser is dropped after each lookup, so every uncached note reopens and
                // rescans its file.
                parser = null;
                return bufferToString(buffer);
            } else {
                state = parser.next();
            }
        }
        parser.stopClientBuffer();
        parser = null;
        return bufferToString(buffer);
    }

    /**
     * The fresh buffer is zero-filled, so trailing '\0' chars mark the unused tail; e.g. a buffer
     * of 8 holding "abc" gives a length of 3 and returns "abc".
     */
    private static String bufferToString(char[] buffer) {
        int len = buffer.length;
        while (len > 0 && buffer[len - 1] == '\0') {
            len--;
        }
        return new String(buffer, 0, len);
    }

}
