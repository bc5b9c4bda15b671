/*
 * Reads markup one event at a time: advance() works out what starts at the current position,
 * readTag() and readText() give that event's data, and every char passes through peek() and
 * read(). In string mode those two index the StringBuffer directly; in file mode they slide a
 * window over chars pulled in chunks from the BookFile. Text the caller skips is consumed by the
 * next advance(), and an open script or style tag narrows tag detection to its own end tag.
 */
package com.velsator.html;

import com.velsator.config.GraphicsUtils;
import com.velsator.model.BookFile;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * A lenient forward-only tokenizer for XML and HTML, over a file, a "zipfile:<zip>,<entry>" entry
 * or a string. Events: 1 start tag, 2 end of input (returned again on every later call), 4 end
 * tag, 5 text. A "<x/>" gives only a start tag with open false; "<?xml ...?>" and "<!DOCTYPE>"
 * are start tags named "?xml" and "!doctype"; comments are skipped. Positions count bytes for
 * UTF-8 files and chars otherwise. Text is read lazily, so after event 5 getPosition() is where
 * the text starts.
 */
public final class HtmlTokenizer {
    /**
     * The last value returned by advance().
     */
    public int eventType;

    private BookFile file;
    /**
     * When non-null, this selects string mode, and peek() and read() index it by position with no
     * buffering.
     */
    private StringBuffer source;
    private int totalLength;
    private boolean utf8;
    /**
     * Window over the file's chars: bufPos is the next unread char and bufEnd the end of valid
     * data; peek() compacts it and may enlarge it.
     */
    private char[] buf = new char[8192];
    private char[] chunk;
    private int bufPos;
    private int bufEnd;
    private boolean eof;
    private int position;
    private HtmlTag tag;
    /**
     * Holds the text once readText() or a CDATA section has produced it; textDone then means the
     * text's chars are already consumed.
     */
    private String text;
    private boolean textDone;
    /**
     * Inside script or style, only the matching end tag ends the text.
     */
    private String rawEnd;
    /**
     * pending holds the most recent char read and is written out only when the next char is read,
     * with -1 meaning nothing is held; captured counts the chars actually stored.
     */
    private char[] capture;
    private int captured;
    private int pending = -1;

    public HtmlTokenizer(String location, Charset charset) throws IOException {
        file = new BookFile(location).open(charset);
        utf8 = file.getCharset().equals(Charset.forName("utf-8"));
        totalLength = file.getSize();
        chunk = new char[buf.length];
        // A leading U+FEFF byte order mark is consumed so it never shows up as text; position
        // still moves past it.
        if (peek(0) == 0xFEFF) read();
    }

    public HtmlTokenizer(StringBuffer text) {
        source = text;
        totalLength = text.length();
    }

    public int getPosition() {
        return position;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public HtmlTag readTag() {
        return tag;
    }

    /**
     * Closes the input; the tokenizer is not used afterwards.
     */
    public void reset() {
        // With eventType at 2, every later advance() returns end of input at once, without
        // touching the closed file.
        if (file != null) file.close();
        file = null;
        eof = true;
        bufPos = bufEnd = 0;
        eventType = 2;
    }

    /**
     * From now on every source char read is copied into the buffer while it has room. The copy
     * lags one char behind, so the '>' of the tag current at stopCapture() is left out.
     */
    public void setCaptureBuffer(char[] buffer) {
        capture = buffer;
        captured = 0;
        pending = -1;
    }

    public int stopCapture() {
        // The char still pending, the last one read, is dropped; the count never exceeds
        // buffer.length.
        capture = null;
        return captured;
    }

    public int advance() throws IOException {
        if (eventType == 2) return 2;
        // Text the caller did not read is consumed here without building a string, so scanning
        // resumes at the next tag.
        if (eventType == 5 && !textDone) scanText(false);
        while (true) {
            int c = peek(0);
            if (c < 0) return eventType = 2;
            // A '<' that does not start a tag, as in "a < b", counts as text; nothing is consumed
            // yet, because readText() or the next advance() does that.
            if (c != '<' || !tagStarts()) {
                text = null;
                textDone = false;
                return eventType = 5;
            }
            read();
            if (startsWith("!--")) {
                readUntil("-->");
                continue;
            }
            if (startsWith("![CDATA[")) {
                // Since the input starts at the marker, readUntil finds it at once and only
                // consumes its 8 chars; the section body is then returned raw, with no entity
                // decoding.
                readUntil("![CDATA[");
                text = readUntil("]]>");
                textDone = true;
                return eventType = 5;
            }
            boolean end = peek(0) == '/';
            if (end) read();
            tag = new HtmlTag();
            tag.name = readName();
            boolean closed = tag.name.startsWith("!") || tag.name.startsWith("?");
            // After a "!" name everything up to '>' is discarded, so a doctype has no attributes;
            // a "?" name still has its attributes parsed.
            if (tag.name.startsWith("!")) readUntil(">");
            else closed |= readAttributes();
            tag.endPosition = position;
            tag.open = !end && !closed;
            if (end) {
                // In raw mode tagStarts() lets through only the matching end tag, so this is where
                // script or style text ends.
                rawEnd = null;
                return eventType = 4;
            }
            if (tag.open && (tag.name.equals("script") || tag.name.equals("style"))) rawEnd = tag.name;
            return eventType = 1;
        }
    }

    /**
     * The text of the current text event with entities decoded, or "" after any other event.
     */
    public String readText() throws IOException {
        if (eventType != 5) return "";
        if (!textDone) {
            text = scanText(true);
            textDone = true;
        }
        return text;
    }

    private String scanText(boolean keep) throws IOException {
        StringBuilder sb = keep ? new StringBuilder() : null;
        int c;
        while ((c = peek(0)) >= 0 && (c != '<' || !tagStarts())) {
            read();
            if (keep) sb.append((char) c);
        }
        textDone = true;
        return keep ? (rawEnd == null ? decode(sb.toString()) : sb.toString()) : null;
    }

    private boolean tagStarts() throws IOException {
        int c = peek(1);
        if (rawEnd != null) {
            // In raw mode only "</" followed by the tag name ends the text; the name is compared
            // case-insensitively as a prefix, so "</SCRIPT>" ends script text but "</div>" does
            // not.
            if (c != '/') return false;
            for (int i = 0; i < rawEnd.length(); i++)
                if (Character.toLowerCase((char) peek(2 + i)) != rawEnd.charAt(i)) return false;
            return true;
        }
        return c == '/' || c == '!' || c == '?' || Character.isLetter(c);
    }

    private String readName() throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        // A '/' or '?' ends the name only after its first char, so "?xml" keeps its '?' while
        // "br/" yields "br".
        while ((c = peek(0)) >= 0 && c != '>' && !Character.isWhitespace(c)
                && !(c == '/' && sb.length() > 0) && !(c == '?' && sb.length() > 0)) {
            sb.append((char) read());
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Reads attributes up to and including '>'; true when the tag ends with "/>".
     */
    private boolean readAttributes() throws IOException {
        boolean closed = false;
        while (true) {
            int c = peek(0);
            if (c < 0 || c == '>') {
                read();
                return closed;
            }
            read();
            if (c == '/' || c == '?') {
                // closed follows only the latest '/' or '?', and it holds only when that char is
                // directly followed by '>'.
                closed = peek(0) == '>';
                continue;
            }
            if (Character.isWhitespace(c)) continue;
            StringBuilder name = new StringBuilder().append((char) c);
            while ((c = peek(0)) >= 0 && c != '=' && c != '>' && !Character.isWhitespace(c)
                    && !(c == '/' && peek(1) == '>')) {
                name.append((char) read());
            }
            while ((c = peek(0)) >= 0 && Character.isWhitespace(c)) read();
            String value = "";
            if (c == '=') {
                read();
                while ((c = peek(0)) >= 0 && Character.isWhitespace(c)) read();
                if (c == '"' || c == '\'') {
                    read();
                    value = readUntil(String.valueOf((char) c));
                } else {
                    // An unquoted value ends only at whitespace or '>', so in "<a href=x/>" the
                    // value is "x/" and the tag stays open.
                    StringBuilder sb = new StringBuilder();
                    while ((c = peek(0)) >= 0 && c != '>' && !Character.isWhitespace(c)) sb.append((char) read());
                    value = sb.toString();
                }
            }
            // Names are lower-cased; a repeated name keeps its first place in the ordered map but
            // takes the last value.
            tag.getAttributes().put(name.toString().toLowerCase(Locale.ROOT), decode(value));
        }
    }

    private boolean startsWith(String s) throws IOException {
        for (int i = 0; i < s.length(); i++)
            if (peek(i) != s.charAt(i)) return false;
        return true;
    }

    /**
     * Reads the raw chars before the end mark and consumes the mark.
     */
    private String readUntil(String end) throws IOException {
        StringBuilder sb = new StringBuilder();
        while (peek(0) >= 0 && !startsWith(end)) sb.append((char) read());
        for (int i = 0; i < end.length() && peek(0) >= 0; i++) read();
        return sb.toString();
    }

    private int peek(int ahead) throws IOException {
        if (source != null)
            return position + ahead < source.length() ? source.charAt(position + ahead) : -1;
        while (bufPos + ahead >= bufEnd && !eof) {
            System.arraycopy(buf, bufPos, buf, 0, bufEnd - bufPos);
            bufEnd -= bufPos;
            bufPos = 0;
            int n = file.read(chunk);
            if (n < 0) eof = true;
            else {
                // The window grows when the leftover chars plus a new chunk overflow it: 3 unread
                // chars and a full 8192-char chunk need 8195 slots, so buf is replaced by a larger
                // copy.
                if (bufEnd + n > buf.length) {
                    char[] bigger = new char[bufEnd + n];
                    System.arraycopy(buf, 0, bigger, 0, bufEnd);
                    buf = bigger;
                }
                System.arraycopy(chunk, 0, buf, bufEnd, n);
                bufEnd += n;
            }
        }
        return bufPos + ahead < bufEnd ? buf[bufPos + ahead] : -1;
    }

    private int read() throws IOException {
        int c = peek(0);
        if (c < 0) return c;
        if (source != null) position++;
        else {
            bufPos++;
            position += utf8 ? GraphicsUtils.utf8Length((char) c) : 1;
        }
        if (capture != null) {
            // The previous char is written now and the current one is held; once the array is
            // full, copying stops without error but pending keeps moving.
            if (pending >= 0 && captured < capture.length) capture[captured++] = (char) pending;
            pending = c;
        }
        return c;
    }

    private static final String[] ENTITIES = {"amp", "&", "lt", "<", "gt", ">", "quot", "\"",
            "apos", "'", "nbsp", "\u00a0", "mdash", "\u2014", "ndash", "\u2013", "laquo", "\u00ab",
            "raquo", "\u00bb", "hellip", "\u2026", "bdquo", "\u201e", "ldquo", "\u201c",
            "rdquo", "\u201d", "lsquo", "\u2018", "rsquo", "\u2019", "copy", "\u00a9", "shy", "\u00ad"};

    /**
     * Replaces character references and the common named entities; unknown ones stay as written.
     */
    static String decode(String s) {
        int amp = s.indexOf('&');
        if (amp < 0) return s;
        StringBuilder sb = new StringBuilder(s.length());
        int from = 0;
        for (; amp >= 0; amp = s.indexOf('&', from)) {
            int semi = s.indexOf(';', amp);
            String repl = null;
            // Only a ';' within 10 chars of the '&', with a non-empty name between them, counts:
            // in "&#x41;" semi - amp is 5, and the name "#x41" parses as hex 0x41, giving "A".
            if (semi > amp + 1 && semi - amp <= 10) {
                String ent = s.substring(amp + 1, semi);
                try {
                    if (ent.startsWith("#x") || ent.startsWith("#X"))
                        repl = new String(Character.toChars(Integer.parseInt(ent.substring(2), 16)));
                    else if (ent.startsWith("#"))
                        repl = new String(Character.toChars(Integer.parseInt(ent.substring(1))));
                } catch (IllegalArgumentException e) {
                    // Bad digits or an out-of-range code point fall through to the name lookup,
                    // which is case-sensitive and has no "#" names, so the reference stays as
                    // written.
                    repl = null;
                }
                for (int i = 0; repl == null && i < ENTITIES.length; i += 2)
                    if (ENTITIES[i].equals(ent)) repl = ENTITIES[i + 1];
            }
            sb.append(s, from, amp);
            // An unknown reference emits only '&' and resumes right after it, so "&&amp;" becomes
            // "&&".
            if (repl == null) {
                sb.append('&');
                from = amp + 1;
            } else {
                sb.append(repl);
                from = semi + 1;
            }
        }
        return sb.append(s, from, s.length()).toString();
    }
}
