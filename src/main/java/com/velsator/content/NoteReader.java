/*
 * Looks up note sections by id in one notes file and caches their markup. The tokenizer is kept
 * between calls. findNoteBody moves it to an opening body tag whose name attribute starts with
 * "note". readSection then scans forward from there for a section with a matching id and captures
 * its inner markup. Scanning only moves forward, so a note that lies before the current position
 * is missed on the first pass. readSection then resets the state, and getNote retries once from
 * the start of the file.
 */
package com.velsator.content;

import com.velsator.html2.ChunkSizes;
import com.velsator.html.HtmlTokenizer;

import java.io.IOException;
import java.nio.charset.Charset;

public final class NoteReader extends SectionCache {

    private String path;
    private HtmlTokenizer parser;
    private boolean noteFound = false;
    private Charset charset;
    
    public NoteReader(String path, Charset charset) {
        this.path = path;
        this.charset = charset;
    }
    
    // token codes: 1 = opening tag, 2 = end of input, 4 = closing tag
    private void findNoteBody() throws IOException {
        // Does nothing while noteFound is set, which leaves the tokenizer where the last lookup
        // stopped.
        if (!this.noteFound) {
            if (this.parser == null) {
                this.parser = new HtmlTokenizer(this.path, this.charset);
            }
            for (int r = this.parser.advance(); 
                 r != 2; 
                 r = this.parser.advance()) {

                // For example, <body name="notes"> matches; a body with no attributes or with
                // another name is passed over.
                if (r == 1 &&
                    "body".equals(parser.readTag().getName()) && 
                    parser.readTag().hasAttributes() &&
                    parser.readTag().getAttribute("name") != null &&
                    parser.readTag().getAttribute("name").startsWith("note")) {

                    noteFound = true;
                    break;
                }
            }
        }
    }

    private String readSection(String id) throws IOException {
        int r = this.parser.advance();
        while (r != 2) {
            if (r == 4 &&
                "body".equals(parser.readTag().getName())) {

                break;
            }
            else if (r == 1 &&
                     "section".equals(parser.readTag().getName()) &&
                     parser.readTag().getAttribute("id") != null &&
                     (id.equals(parser.readTag().getAttribute("id")) ||
                      id.endsWith("#" + parser.readTag().getAttribute("id")))) {

                // Capture starts after the section's opening tag and ends at the first closing
                // section tag that is reached.
                char[] buffer = new char[ChunkSizes.chunkSize()];
                parser.setCaptureBuffer(buffer);
                r = parser.advance();
                while (r != 2) {
                    if (r == 4 &&
                        "section".equals(parser.readTag().getName())) {
                        int n = parser.stopCapture();
                        String s = new String(buffer, 0, n);
                        // Cuts at the last '<' so that the partial "</section" closing tag is
                        // dropped from the note.
                        if (s.endsWith("</section"))
                            s = s.substring(0, s.lastIndexOf('<'));

                        // Returning here keeps noteFound set and leaves the tokenizer just past
                        // this section, so the next lookup continues from that point.
                        return s;
                    }
                    r = parser.advance();
                }
            }
            r = this.parser.advance();
        }
        // end of the notes body or of the input: start over on the next lookup
        noteFound = false;
        parser = null;
        return null;
    }
    
    public final String getNote(String id) throws IOException {
        String s = this.get(id);
        if (s == null) {
            this.findNoteBody();
            s = this.readSection(id);
            if (s == null) {
                this.findNoteBody();
                s = this.readSection(id);
            }
            // A note missing from the file is stored with a null value, but get cannot tell that
            // from a miss, so a later call scans the file again.
            this.put(id, s);
        }
        return s;
    }
}
