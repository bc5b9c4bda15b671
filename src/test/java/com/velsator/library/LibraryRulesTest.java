/*
 * Checks library rules kept in storage. Settings are saved and then read again after Device.start
 * runs a second time. Last-read positions replace earlier ones while other bookmarks accumulate.
 * An author or genre stays only while it still has books. Tests write through SettingsHolder,
 * AnnotationManager and BookLibrary, then read back through the same objects or through
 * BookFinalizer queries.
 */
package com.velsator.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.velsator.database.entities.Author;
import com.velsator.database.entities.Book;
import com.velsator.database.entities.Bookmark;
import com.velsator.model.Genre;
import com.velsator.model.Settings2;
import com.velsator.reader.Screen;
import com.velsator.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LibraryRulesTest {

    @Test
    public void settingsComeBackAfterARestartUnderTheNamesTheyWereSavedUnder() throws Exception {
        Device.start(new File("stubs/books"));
        Settings2 saved = SettingsHolder.INSTANCE.getSettings();
        saved.fileEncoding = Charset.forName("windows-1251");
        saved.scrollMode = 3;
        saved.imageQuality = 2;
        saved.hyphenation = false;
        saved.lastReadBookId = 7;
        saved.downloadFolder = "/books";
        saved.rotateMenu = 2;
        saved.rotateBook = 1;
        // save is required before the second start. Otherwise the values would only be in memory.
        SettingsHolder.INSTANCE.save();

        // Starting the device again reloads settings, so the asserts check what was stored and not
        // the object changed above.
        Device.start(new File("stubs/books"));
        Settings2 read = SettingsHolder.INSTANCE.getSettings();
        assertEquals("windows-1251", read.fileEncoding.name());
        assertEquals(3, read.scrollMode);
        assertEquals(2, read.imageQuality);
        assertFalse(read.hyphenation);
        assertEquals(7, read.lastReadBookId);
        assertEquals("/books", read.downloadFolder);
        assertEquals(2, read.rotateMenu);
        assertEquals(1, read.rotateBook);
        // Saving leaves exactly one settings record.
        assertEquals(1, BookFinalizer.loadAll(new Settings2()).size());
    }

    /**
     * Saves a bookmark of the given type at the given position through AnnotationManager.
     */
    private static Bookmark mark(int bookId, int type, int position) {
        Bookmark mark = new Bookmark();
        mark.bookId = bookId;
        mark.type = type;
        mark.position = position;
        AnnotationManager.INSTANCE.save(mark);
        return mark;
    }

    @Test
    public void aLastReadPositionReplacesTheBooksLastOneOnly() throws Exception {
        Device.start(new File("stubs/books"));
        // Worked example: book 1 type 0 at 10 and then 20 leaves one row at 20, book 2's 15 is
        // untouched, and type 1 marks at 30 and 40 are both kept.
        mark(1, 0, 10);
        mark(2, 0, 15);
        mark(1, 0, 20);
        mark(1, 1, 30);
        mark(1, 1, 40);
        Book book = new Book();
        book.setId(1);
        assertEquals(20, AnnotationManager.INSTANCE.getLastReadPosition(book).position);
        assertEquals(1, BookFinalizer.findAll(new Bookmark(), "bookId = 1 and type = 0").size());
        assertEquals(20, BookFinalizer.findAll(new Bookmark(), "bookId = 1 and type = 0").get(0).position);
        assertEquals(1, BookFinalizer.findAll(new Bookmark(), "bookId = 2 and type = 0").size());
        // Only the two type 1 marks count as bookmarks.
        assertEquals(2, AnnotationManager.INSTANCE.getBookmarks(book).size());
    }

    @Test
    public void removingABookTakesItOffItsAuthorAndGenreUntilTheyHaveNoBooks() throws Exception {
        Device device = Device.start(new File("stubs/books"));
        File storage = Environment.getExternalStorageDirectory();
        // The copy gives a second book with the same author and genre, so removing one book must
        // not remove them.
        Files.copy(new File("stubs/books/lighthouse.fb2").toPath(), new File(storage, "copy.fb2").toPath());
        Screen.addAllBooks(device);
        BookLibrary library = BookLibrary.instance;
        Book first = library.findBookByPath(new File(storage, "lighthouse.fb2").getPath());
        Book copy = library.findBookByPath(new File(storage, "copy.fb2").getPath());
        Genre genre = library.findGenreByName("sf");

        // Removing the first book leaves the author listed with one book and the genre with one
        // book.
        library.removeBook(first, false);
        Author author = copy.getAuthor(0);
        assertTrue(library.getAuthors().contains(author));
        assertEquals(1, author.getBooks().size());
        assertEquals(1, genre.getBooks().size());

        library.removeBook(copy, false);
        assertFalse(library.getAuthors().contains(author));
        // Once its last book is removed, the author is gone from the library list and from
        // storage, and the genre is no longer non-empty.
        assertFalse(BookFinalizer.loadAll(new Author()).contains(author));
        assertFalse(GenreCatalog.getInstance().getNonEmptyGenres().contains(genre));
        assertEquals(3, library.getBooks().size());
    }
}
