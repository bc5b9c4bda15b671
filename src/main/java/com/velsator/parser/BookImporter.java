/*
 * Imports an EPUB file into an existing Book record. It opens the EPUB at the record's source
 * path, copies size, body range, title and charset onto the record and finalizes it. It then scans
 * each chapter and builds one chapter bookmark for every chapter that contains text. The bookmarks
 * get the record's id and are saved together, and then author, annotation, language and an
 * optional cover image are added. Progress goes through setProgress while chapters are scanned and
 * through setStatus for the later steps, ending at 100.
 */
package com.velsator.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velsator.model.BookFile;
import com.velsator.model.StoredImage;
import com.velsator.database.entities.Author;
import com.velsator.database.entities.Book;
import com.velsator.database.entities.Bookmark;
import com.velsator.epub.EpubException;
import com.velsator.epub.ManifestItem;
import com.velsator.library.AnnotationManager;
import com.velsator.library.BookFinalizer;
import com.velsator.library.BookLibrary;
import com.velsator.html.HtmlTokenizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BookImporter {

    /**
     * Mutates and returns the same Book it receives. EPUB and I/O errors from opening the file or
     * reading chapters propagate, while any failure during cover loading is swallowed and leaves
     * the cover unset.
     */
    public static Book importBook(Book extendedBook)
            throws EpubException, IOException {

        float percent = 0;
        com.velsator.epub.Book book;

        extendedBook.setProgress(10);
        book = new com.velsator.epub.Book(extendedBook.sourcePath);
        extendedBook.setProgress(20);

        extendedBook.size = book.fileSize;
        extendedBook.startPosition = 0;
        extendedBook.endPosition = book.totalSize;
        extendedBook.title = book.title;
        extendedBook.setEncoding(book.charset);
        BookFinalizer.finish(extendedBook);

        List bookmarks = new ArrayList();
        List list = book.getChapters();
        // Chapters share 60 progress points: with 4 chapters each step is 15, so progress reads
        // 45, 60, 75 and 90 after each chapter.
        float step = 60f / list.size();
        int pos = 0;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ManifestItem chapter = (ManifestItem) it.next();
            HtmlTokenizer htmlReader = new HtmlTokenizer(chapter.url,
                    book.charset);
            // Tokens are read until the second non-blank text token; the first such token becomes
            // the bookmark name and the second its preview text.
            int tag = htmlReader.advance();
            String topParagraph = null;
            String lastPar = null;
            // token types: 2 end of document, 5 text
            while (tag != 2) {
                if (tag == 5) {
                    lastPar = htmlReader.readText();
                    if (lastPar.trim().length() > 0) {
                        if (topParagraph == null) {
                            topParagraph = lastPar;
                        } else {
                            break;
                        }
                    }
                }
                tag = htmlReader.advance();
            }
            // At end of document lastPar can still hold the first paragraph or a blank token read
            // after it, so it has to be cleared to keep the name from being reused as preview
            // text.
            if (tag == 2) {
                // the chapter has no second paragraph
                lastPar = null;
            }
            // Chapters without any non-blank text get no bookmark, but their size still advances
            // pos below, so later offsets stay correct.
            if (topParagraph != null) {
                Bookmark bookmark = new Bookmark();
                bookmark.type = 2;
                bookmark.position = pos;
                // With pos 500 and totalSize 2000 the percent is 25.0. pos is the sum of the sizes
                // of the chapters before, as in the reader's chapter offsets.
                bookmark.percent = (pos / (book.totalSize + 0.0)) * 100;
                bookmark.name = normalizeText(topParagraph);
                if (lastPar != null) {

                    // The preview is cut to its first 100 characters before whitespace is
                    // normalized.
                    bookmark.text = normalizeText(lastPar.substring(0,
                            lastPar.length() < 100 ? lastPar.length() : 100));

                }
                bookmarks.add(bookmark);

            }
            pos += chapter.size;
            percent = percent + step;
            extendedBook.setProgress((int) (30 + percent));
        }

        // Each bookmark takes the record's id as it stands here, after BookFinalizer.finish has
        // been called on the record.
        for (Iterator iter = bookmarks.iterator(); iter.hasNext(); ) {
            Bookmark element = (Bookmark) iter.next();
            element.bookId = extendedBook.getId();
        }

        extendedBook.setStatus(80);
        AnnotationManager.INSTANCE.saveAll(bookmarks);

        Author author = new Author();
        author.setFirstName(book.author);
        extendedBook.addAuthor(author);
        extendedBook.getDescription().annotation = book.description;
        extendedBook.getDescription().srcLang = book.language;
        extendedBook.setStatus(90);

        if (book.cover != null) {
            BookFile coverFile = new BookFile(book.cover.url);
            try {
                InputStream oin = coverFile.openStream();
                Bitmap bm = BitmapFactory.decodeStream(oin);
                coverFile.close();
                bm = BookLibrary.fitBitmap(bm);
                extendedBook.setCover(new StoredImage(bm));
            } catch (Exception e) {
            }
        }
        extendedBook.setStatus(100);

        return extendedBook;

    }

    /**
     * Turns newlines, tabs and carriage returns into spaces and then makes a single pass over
     * double spaces, so a run of three or of four spaces ends up as two spaces.
     */
    private static String normalizeText(String text) {

        String normalizedText = text.replace("\n", " ");
        normalizedText = normalizedText.replace("\t", " ");
        normalizedText = normalizedText.replace("\r", " ");
        normalizedText = normalizedText.replace("  ", " ");

        return normalizedText;

    }

}
