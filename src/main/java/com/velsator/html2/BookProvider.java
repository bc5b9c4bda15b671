/*
 * Abstract base for sources that deliver a book as laid-out blocks found by character offset,
 * stepping back and forth from a given block. Subclasses report the current font style, and the
 * shared helpers use it to build styled words.
 */
package com.velsator.html2;

import com.velsator.layout.FontFlags;
import com.velsator.layout.LayoutBlock;
import com.velsator.layout.Span;
import com.velsator.layout.TextLine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BookProvider {

    public abstract LayoutBlock blockAt(int start) throws IOException;

    public abstract LayoutBlock previousBlock (LayoutBlock page) throws IOException;
    public abstract LayoutBlock nextBlock (LayoutBlock page) throws IOException;
    public abstract void close ();
    public abstract int totalLength ();

    public abstract String getNote (String str);
    protected abstract FontFlags currentStyle ();

    private List styles = new ArrayList();
    /**
     * Returns one shared instance for each style value, found by a linear search with equals. The
     * first style seen for a value is kept and returned for every later equal one.
     */
    protected final FontFlags internStyle (FontFlags style) {
        if (styles.contains(style)) style = (FontFlags) styles.get(styles.indexOf(style));
        else styles.add(style);
        return style;
    }

    protected final StringBuffer flushText (List words, StringBuffer buffer, int pos, int len) {
        return flushText(words, buffer, pos, len, null);
    }
    /**
     * Turns the buffered characters into one TextLine at pos and len, with the current style and
     * an optional link, then hands back a fresh buffer. An empty buffer adds no line, so repeated
     * separators give no empty words.
     */
    protected final StringBuffer flushText (List words, StringBuffer buffer, int pos, int len, Span link) {
        String str = buffer.toString();
        if (str.length() > 0) {
            TextLine line = new TextLine(str, pos, len, currentStyle());
            line.link = link;
            words.add(line);
        }
        return new StringBuffer();
    }



}
