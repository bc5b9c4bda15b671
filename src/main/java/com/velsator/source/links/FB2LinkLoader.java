/*
 * getNote first checks the base-class history, then moves the shared parser to a body whose name
 * attribute starts with "note" and scans its sections for the id. Reaching the end of that body or
 * of the document drops the parser and clears scrolledToNotes. The next scrollToNotesBody then
 * reopens the file from the start. That is why getNote searches twice: a note that lies before the
 * current parser position is found on the second, fresh pass. A found note leaves the parser just
 * after its section, so lookups in document order need no rescan.
 */
package com.velsator.source.links;

import com.velsator.source.CacheManager;
import com.velsator.utils.xml.XMLParser;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Resolves FB2 note links by scanning the notes body for a section whose id matches the link id;
 * one parser is kept open between calls so later notes continue from the current position.
 */
public class FB2LinkLoader extends LinkLoader {

    private static final String SECTION = "section";

    private static final String BODY = "body";

    private XMLParser parser;

    /**
     * True while the parser sits inside the notes body; it is cleared whenever the parser is
     * discarded, and then the next scroll starts from a new parser.
     */
    private boolean scrolledToNotes = false;

    private String path;
    private Charset encoding;

    public FB2LinkLoader(String path, Charset encoding) {
        this.path = path;
        this.encoding = encoding;
    }

    @Override
    public String getNote(String id) throws Exception {
        String note = getValue(id);
        if (note == null) {
            scrollToNotesBody();
            note = findNoteById(id);
            if (note == null) {
                // The first miss has reset the parser, so this pass starts again at the top of the
                // file.
                scrollToNotesBody();
                note = findNoteById(id);
            }
            addValue(id, note);
        }
        return note;
    }

    // parser states: 1 - start tag, 2 - end of document, 4 - end tag
    private String findNoteById(String id) throws IOException {

        int state = parser.next();
        while (state != 2) {
            // Leaving the notes body ends the search; dropping the parser here lets the retry in
            // getNote start over.
            if (state == 4 && BODY.equals(parser.getTag().getName())) {
                scrolledToNotes = false;
                parser = null;
                return null;
            }
            if (state == 1 && SECTION.equals(parser.getTag().getName())) {
                if (parser.getTag().getAttributeValue("id") != null) {
                    // The link id must equal the section id, optionally after a '#': a link "#n1"
                    // matches a section with id "n1" only.
                    if (id.equals(parser.getTag().getAttributeValue("id"))
                            || id.endsWith("#" + parser.getTag().getAttributeValue("id"))) {
                        // The buffer size comes from the cache setting and bounds how much note
                        // text one section can yield.
                        char[] buffer = new char[CacheManager.getCacheByteSize()];
                        parser.startClientBuffer(buffer);
                        while (state != 2) {
                            // Capture stops at the first section end tag after the match, whatever
                            // its nesting.
                            if (state == 4 && SECTION.equals(parser.getTag().getName())) {
                                // stopClientBuffer's return value is used as the count of captured
                                // chars.
                                int size = parser.stopClientBuffer();
                                String result = new String(buffer, 0, size);
                                // The capture ends with the end tag's opening fragment, which is
                                // cut at its '<'; e.g. "<p>x</p></section" becomes "<p>x</p>".
                                if (result.endsWith("</section")) {
                                    result = result.substring(0, result.lastIndexOf('<'));
                                }
                                // The parser is kept open here, so the next lookup continues after
                                // this section.
                                return result;
                            } else {
                                state = parser.next();
                            }
                        }
                    }
                }
            }
            state = parser.next();
        }
        scrolledToNotes = false;
        parser = null;
        return null;
    }

    /**
     * A no-op while already inside the notes body; otherwise it advances the current parser,
     * creating one if needed. If no matching body is found, the parser is left at the end of the
     * document.
     */
    private void scrollToNotesBody() throws Exception {
        if (!scrolledToNotes) {
            if (parser == null) {
                parser = new XMLParser(path, encoding);
            }
            int state = parser.next();
            while (state != 2) {
                if (state == 1 && BODY.equals(parser.getTag().getName())) {
                    // Only a body whose name starts with "note" counts, e.g. "notes"; the main
                    // text body has to be skipped.
                    if (parser.getTag().hasAttributes() && parser.getTag().getAttributeValue("name") != null) {
                        if (parser.getTag().getAttributeValue("name").startsWith("note")) {
                            scrolledToNotes = true;
                            return;
                        }
                    }
                }
                state = parser.next();
            }
        }
    }

}
