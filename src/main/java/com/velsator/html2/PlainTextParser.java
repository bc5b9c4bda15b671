package com.velsator.html2;

import com.velsator.config.GraphicsUtils;
import com.velsator.layout.DividerBlock;
import com.velsator.layout.FontFlags;
import com.velsator.layout.LayoutBlock;
import com.velsator.layout.Paragraph;
import com.velsator.library.SettingsHolder;
import com.velsator.model.BookFile;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a plain text file as a sequence of layout blocks, opening the file lazily and keeping the
 * most recent blocks in a small ring so nearby page turns avoid rereading.
 */
public final class PlainTextParser extends BookProvider {

    private char[] buffer;


    private BookFile reader;

    private Charset charset;

    private Charset utf8Charset = Charset.forName("utf-8");

    private RingBuffer segments;

    /**
     * Bytes consumed since the file was last opened (counted per char as in UTF-8, or one per
     * char for other charsets), the unit of word offsets and of the file size; a read that must
     * go backwards reopens the file and counts forward from zero again.
     */
    private int position;

    /**
     * Negative means no chunk is loaded, so the next readChar fills the buffer before reading.
     */
    private int bufferIndex = -1;

    private int bufferSize = ChunkSizes.chunkSize();

    /**
     * Chars the last read put in the buffer, -1 at the end of the file.
     */
    private int bufferFill;

    private String text;

    public PlainTextParser(String fname, Charset charset) throws IllegalAccessException, InstantiationException {
        text = fname;
        if (null == charset) {
            this.charset = SettingsHolder.INSTANCE.getSettings().fileEncoding;
        } else {
            this.charset = charset;
        }
    }

    @Override
    public final void close() {
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }

    @Override
    public final LayoutBlock blockAt(int offset) throws IOException {
        return findSegment(offset, -1);
    }

    @Override
    protected final FontFlags currentStyle() {
        return internStyle(new FontFlags());
    }

    @Override
    public final int totalLength() {
        return reader.getSize();
    }

    @Override
    public final LayoutBlock nextBlock(LayoutBlock currentPage) throws IOException {
        return findSegment(currentPage.endOffset + 1, 1);
    }

    @Override
    public final String getNote(String ref) {
        return null;
    }

    @Override
    public final LayoutBlock previousBlock(LayoutBlock currentPage) throws IOException {
        return findSegment(currentPage.startOffset - 1, 2);
    }

    // dir: -1 = block at the offset, 1 = next block, 2 = previous block
    private LayoutBlock findSegment(int startIndex, int dir) throws IOException {
        if (reader == null) {
            open();
        }
        // Asking for the block before the first one yields null instead of reading.
        if (startIndex < 0 && dir == 2) {
            return null;
        }
        // An offset of -1 is treated as the start of the file.
        if (-1 == startIndex) {
            startIndex = 0;
        }
        if (startIndex >= reader.getSize() && (dir == 1 || dir == -1)) {
            return null;
        }
        LayoutBlock result = null;
        if (dir == 2) {
            // The forward scan takes the first cached block starting at or before the offset, so
            // the ring's ordering decides which candidate wins.
            List lst = segments.toList();
            for (int i = 0; i < lst.size(); i++) {
                LayoutBlock lay = (LayoutBlock) lst.get(i);
                if (lay.startOffset <= startIndex) {
                    result = lay;
                    break;
                }
            }
        } else if (dir == 1) {
            List lst = segments.toList();
            // The backward scan takes the first block from the end of the list that starts at or
            // after the offset.
            for (int i = lst.size() - 1; i >= 0; i--) {
                LayoutBlock lay = (LayoutBlock) lst.get(i);
                if (lay.startOffset >= startIndex) {
                    result = lay;
                    break;
                }
            }
        }
        if (result == null) {
            // The reader only moves forward, so a target behind the current position forces a
            // reopen from the beginning.
            if (startIndex < position) {
                open();
            }
            result = readSegment(startIndex, dir);
        }
        return result;
    }

    /**
     * Splits one block of text into words, keeping for each word its offset in the file.
     */
    private LayoutBlock parseTextBlock(String txt, int offs) {
        Paragraph text = new Paragraph();
        text.setStyleKind(1);
        ArrayList lst = new ArrayList();
        int endPtr = 0;
        text.startOffset = offs;
        if (txt.trim().length() > 0) {
            int sz = txt.length();
            StringBuffer buf = new StringBuffer();
            int startIndex = offs;
            for (int i = 0; i < sz; i++) {
                char ch = txt.charAt(i);
                // For UTF-8 the offset advances by the encoded byte length of each char, and by 1
                // for other charsets, so word offsets follow the file's units; a two-byte char
                // followed by a space moves endPtr by 3.
                if (charset.equals(utf8Charset)) {
                    endPtr += GraphicsUtils.utf8Length(ch);
                } else {
                    endPtr += 1;
                }
                // Line feed and carriage return split words the same way a space does.
                if (ch == 10 || ch == 13) {
                    ch = 32;
                }
                if (ch == 32) {
                    buf = flushText(lst, buf, startIndex, offs + endPtr - startIndex - 1);
                    startIndex = offs + endPtr;
                } else if (ch != 9) {
                    buf.append(ch);
                }

            }
            flushText(lst, buf, startIndex, offs + endPtr - startIndex);
        }
        // The block ends one before the current read position, not at the end of txt.
        text.endOffset = position - 1;
        text.setWords(lst);
        return text;
    }

    /**
     * Reads blocks forward until one ends past midPos, pushing each into the ring.
     */
    private LayoutBlock readSegment(int midPos, int dir) {
        int target;
        // With an empty ring, reading starts up to one chunk before the target, so blocks in front
        // of it are also cached for later backward moves.
        if (!segments.hasItems()) {
            int sz = ChunkSizes.chunkSize();
            target = midPos - sz;
            if (target < 0) {
                target = 0;
            }
        } else {
            target = midPos;
        }
        try {
            // Skips characters one at a time until position reaches the target offset.
            while (position < target) {
                readChar();
            }
            LayoutBlock curlay = null;
            while (position <= reader.getSize()) {
                int startIndex = position;
                char ch = readChar();
                LayoutBlock L1;
                // A line that starts with a line feed becomes a one-character divider block.
                if (ch != 10) {
                    // a block ends at a line break that follows sentence-ending punctuation
                    boolean endSet = false;
                    StringBuffer buf = new StringBuffer();
                    while (position <= reader.getSize()) {
                        buf.append(ch);
                        if (ch == '.' || ch == '?' || ch == '!') {
                            endSet = true;
                        }
                        // A letter after the punctuation clears the flag, so "e.g. x" carries on
                        // the same block.
                        if (Character.isLetter(ch)) {
                            endSet = false;
                        }
                        if (ch == 10 && endSet) {
                            break;
                        }
                        ch = readChar();
                        // An empty line ends the block too; its line feed is read again and
                        // becomes the divider, as after a sentence end.
                        if (ch == 10 && buf.charAt(buf.length() - 1) == 10) {
                            bufferIndex--;
                            position--;
                            break;
                        }
                    }
                    L1 = parseTextBlock(buf.toString(), startIndex);
                } else {
                    DividerBlock divider = new DividerBlock();
                    // Like a paragraph, the divider ends at its last char, so the next block
                    // starts right after the line feed.
                    divider.startOffset = position - 1;
                    divider.endOffset = position - 1;
                    L1 = divider;
                }
                if (L1 != null) {
                    segments.push(L1);
                    if (position > midPos && (dir == 1 || dir == -1)) {
                        return L1;
                    }
                    if (position > midPos && (dir == 2)) {
                        // For a backward move the block before the one that crosses midPos is
                        // returned; this is null when the first block read already crosses it.
                        return curlay;
                    }
                    curlay = L1;
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    private void open() throws IOException {
        if (reader != null) {
            reader.close();
        }
        // Reopening drops every cached block along with the read position; a file that cannot be
        // opened fails the lookup.
        segments = new RingBuffer(25);
        reader = new BookFile(text);
        reader.open(charset);
        bufferIndex = -1;
        position = 0;
    }

    private char readChar() throws IOException {
        char ch;
        // The buffer is refilled once the chars of the last read are used; past the end of the
        // file each char reads as zero.
        if (bufferIndex < 0 || bufferIndex >= bufferFill) {
            bufferIndex = 0;
            buffer = new char[bufferSize];
            bufferFill = reader.read(buffer);
        }
        ch = buffer[bufferIndex];
        bufferIndex++;
        position += charset.equals(utf8Charset) ? GraphicsUtils.utf8Length(ch) : 1;
        return ch;
    }
}
