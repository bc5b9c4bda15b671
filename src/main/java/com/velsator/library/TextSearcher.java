/*
 * Finds every occurrence of a phrase in a book's text and collects the start offsets of the
 * matches in a PageIndex. search sets the shared fields (encoding, phrase, result) and then feeds
 * one or more files to searchInFile. searchInFile reads characters in blocks, keeps a running
 * offset in position, and extends a partial match, asking fallback where to resume after a
 * mismatch. Offsets count encoded bytes for UTF-8 books and characters otherwise, and phraseLength
 * measures the phrase in the same unit.
 */
package com.velsator.library;

import com.velsator.config.GraphicsUtils;
import com.velsator.database.entities.Book;
import com.velsator.database.entities.PageIndex;
import com.velsator.epub.EpubException;
import com.velsator.epub.ManifestItem;
import com.velsator.model.BookFile;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

public class TextSearcher {
    /**
     * Set by search and compared with utf8 to choose whether position advances by UTF-8 byte
     * length or by one per character.
     */
    private Charset encoding;
    private char[] phrase;
    /**
     * Running offset shared across calls to searchInFile; it is the value each match offset is
     * derived from.
     */
    private int position;
    private PageIndex result;
    private Charset utf8 = Charset.forName("utf-8");
    private int BUFFER_SIZE = 10*1024;
    private char[] buffer = new char[BUFFER_SIZE];

    public PageIndex search(Book book, char[] phrase) throws EpubException, IOException {
        this.result = new PageIndex();
        result.addText(phrase, book.getEncoding());
        this.encoding = book.getEncoding();
        this.phrase = phrase;

        if (book.isEpub()) {
            com.velsator.epub.Book meta = new com.velsator.epub.Book(book.sourcePath);
            int pos = 0;
            List<ManifestItem> chapters = meta.getChapters();
            // Chapter sizes accumulate, so each chapter is searched up to the combined size of
            // itself and all earlier chapters, and position is then set to that total.
            for (ManifestItem chapter : chapters) {
                BookFile file = new BookFile(chapter.url);
                file.open(book.getEncoding());
                pos += file.getSize();
                searchInFile(file, pos);
                position = pos;
            }
        } else {
            BookFile file = new BookFile(book.sourcePath);
            file.open(book.getEncoding());
            // A plain file is searched until the offset passes the book's stored endPosition.
            searchInFile(file, book.endPosition);
        }

        return result;
    }

    private void searchInFile(BookFile file, long endPosition) throws IOException {
        int phrasePosition = 0;
        int startPosition = 0;
        // Starting bufferPosition equal to bufferLength forces a read on the first pass of the
        // loop.
        int bufferPosition = BUFFER_SIZE;
        int bufferLength = BUFFER_SIZE;
        while (position <= endPosition) {
            // A read may fill only part of the buffer; the end of the file ends the search.
            if (bufferPosition >= bufferLength) {
                bufferPosition  = 0;
                bufferLength = file.read(buffer);
                if (bufferLength < 0) break;
            }

            // Only the text is lower-cased, so matching ignores case only when the phrase is
            // passed in lower case.
            char c = Character.toLowerCase(buffer[bufferPosition]);

            if ( encoding.equals(utf8) ) {
                int size = GraphicsUtils.utf8Length(c);
                position += size;
            } else {
                position++;
            }
            bufferPosition++;
            // On a mismatch the match falls back to the longest matched part that is also a start of
            // the phrase, and the current character is then tested again at that point.
            if (c != phrase[phrasePosition]) {
                phrasePosition = fallback(phrasePosition, c);
            }

            if (c == phrase[phrasePosition]) {
                phrasePosition++;
            }

            if (phrasePosition == phrase.length) {
                // position is the offset just after the last matched character, so subtracting the
                // phrase's length gives its start: for "ab" in UTF-8 ending at offset 10, the
                // recorded start is 8. Resetting phrasePosition means matches never overlap, so
                // "aa" is found once in "aaa".
                startPosition = position - phraseLength();
                result.addPosition(startPosition);
                phrasePosition = 0;
                startPosition = position;
            }
        }
    }

    /**
     * Returns the largest k below matched where phrase[k] equals c and the first k phrase
     * characters equal the last k matched ones, or 0 if none. For phrase "aab" with 2 matched and
     * c 'a', k = 1 passes, and the caller then advances to 2.
     */
    private int fallback(int matched, char c) {
        for (int k = matched - 1; k > 0; k--) {
            if (phrase[k] != c) continue;
            boolean same = true;
            for (int i = 0; i < k && same; i++) same = phrase[i] == phrase[matched - k + i];
            if (same) return k;
        }
        return 0;
    }

    private int phraseLength() {
        // Outside UTF-8 a character is one unit, so the length is just the character count.
        if (!encoding.equals(utf8)) return phrase.length;
        int length = 0;
        for (char p : phrase) length += GraphicsUtils.utf8Length(p);
        return length;
    }
}
