package com.velsator.managers;

import com.velsator.objects.FileEntity;
import com.velsator.objects.book.Book;
import com.velsator.objects.book.SearchResult;
import com.velsator.source.epub.EPUBFile;
import com.velsator.source.epub.EPUBMetadata;
import com.velsator.utils.Utils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Scans a book for a phrase one character at a time, lower-casing each character before comparing,
 * and records where each match starts. The phrase is compared as given, so it must already be
 * lower case.
 */
public class TextSearchManager {
    private Charset encoding;
    private char[] phrase;
    private int position;
    private SearchResult result;
    private Charset utf8 = Charset.forName("utf-8");
    private int BUFFER_SIZE = 10*1024;
    private char[] buffer = new char[BUFFER_SIZE];

    public SearchResult search(Book book, char[] phrase) throws Exception {
        this.result = new SearchResult();
        result.setSearchPhrase(phrase, book.getEncoding());
        this.encoding = book.getEncoding();
        this.phrase = phrase;

        if (book.isEPUB()) {
            EPUBMetadata meta = new EPUBMetadata(book.getSourcePath());
            int pos = 0;
            List<EPUBFile> chapters = meta.getChapters();
            for (EPUBFile chapter : chapters) {
                FileEntity file = new FileEntity(chapter.path);
                file.openFile(book.getEncoding());
                pos += (int)file.length();
                searchInFile(file, pos);
                position = pos;
            }
        } else {
            FileEntity file = new FileEntity(book.sourcePath);
            file.openFile(book.getEncoding());
            searchInFile(file, book.endPosition);
        }

        return result;
    }

    private void searchInFile(FileEntity file, long endPosition) throws IOException {
        int phrasePosition = 0;
        int startPosition = 0;
        int localPosition = BUFFER_SIZE;
        // The position counts bytes for UTF-8 books and characters otherwise, so recorded start
        // positions use the same unit as the book's positions.
        while (position <= endPosition) {
            if (localPosition >= BUFFER_SIZE) {
                localPosition  = 0;
                file.read(buffer);
            }

            // Each character is lower-cased before the comparison, so a mixed-case phrase can
            // never match.
            char c = Character.toLowerCase(buffer[localPosition]);

            if ( encoding.equals(utf8) ) {
                int size = Utils.getUTFCharSize(c);
                position += size;
            } else {
                position++;
            }
            localPosition++;
            // On a mismatch the match restarts, and the current character is then tested again as
            // the first character of the phrase.
            if (c != phrase[phrasePosition]) {
                phrasePosition = 0;
                startPosition = position;
            }

            if (c == phrase[phrasePosition]) {
                phrasePosition++;
            }

            // After a full match the search starts over from the next character, so overlapping
            // matches are not reported.
            if (phrasePosition == phrase.length) {
                result.addSearchPosition(startPosition);
                phrasePosition = 0;
                startPosition = position;
            }
        }
    }
}
