/*
 * Exercises the menu each library book opens: reading, contents, bookmarks, quotes, jumping,
 * encoding, info and both kinds of delete. startWithBooks imports every stub book and opens All
 * books, so each test taps a book by its shown title, or by file name when the list shows the file
 * name. Results are checked on screen through row subtitles, and against stored records loaded
 * through BookFinalizer and AnnotationManager.
 */
package com.velsator.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;

import com.velsator.FoliantActivity;
import com.velsator.database.entities.Book;
import com.velsator.database.entities.Bookmark;
import com.velsator.events.LabeledItemView;
import com.velsator.library.AnnotationManager;
import com.velsator.library.BookFinalizer;
import com.velsator.library.BookLibrary;
import com.velsator.reader.ReaderController;
import com.velsator.reader.Screen;
import com.velsator.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class BookMenuTest {

    /**
     * Shared start for every test: the four stub books are imported and the All books list is
     * open, so the next tap picks a book.
     */
    private static Device startWithBooks() throws Exception {
        Device device = Device.start(new File("stubs/books"));
        Screen.addAllBooks(device);
        Screen.tapRow(device, "All books");
        return device;
    }

    /**
     * Looks a book up by its full path under external storage, the form sourcePath takes for a
     * plain file.
     */
    private static Book book(String file) {
        return BookLibrary.instance.findBookByPath(new File(Environment.getExternalStorageDirectory(), file).getPath());
    }

    /**
     * Subtitle of the row with the given label. The cast requires that row to be a
     * LabeledItemView.
     */
    private static String subtitle(String row) {
        return ((LabeledItemView) Screen.row(row)).getSubtitle();
    }

    /** The percent at the start of a subtitle such as "47.75 %" or "12.5% - text". */
    private static double percent(String subtitle) {
        // Takes the text before the first '%' and trims it, so "12.5% - text" gives 12.5. A
        // subtitle without '%' makes indexOf return -1, and substring then throws.
        return Double.parseDouble(subtitle.substring(0, subtitle.indexOf('%')).trim());
    }

    @Test
    public void readOpensTheBookAndTheRowShowsTheSavedPercent() throws Exception {
        Device device = startWithBooks();
        Screen.tapRow(device, "harbour-notes.txt");
        // Before the book is opened, the Read row has no saved percent.
        assertNull(subtitle("Read"));
        Screen.tapRow(device, "Read");
        assertTrue(Screen.page() instanceof ReaderController);
        // A tap in the reader moves the position on; the check below expects more than 10 % once
        // the menu returns.
        device.tap(300, 300);
        device.key(KeyEvent.KEYCODE_BACK);
        assertEquals("harbour-notes.txt", Screen.menu().getTitle());
        assertTrue(subtitle("Read"), percent(subtitle("Read")) > 10);
    }

    @Test
    public void contentsOpenAChapter() throws Exception {
        Device device = startWithBooks();
        Screen.tapRow(device, "The Lighthouse Keeper");
        Screen.tapRow(device, "Contents");
        // The contents list the book title first, then its chapters.
        assertEquals("[The Lighthouse Keeper, Chapter 1, Chapter 2]", Screen.rows().toString());
        Screen.tapRow(device, "Chapter 2");
        assertTrue(Screen.page() instanceof ReaderController);
        // Two backs close the reader and the contents list, leaving the book menu.
        device.key(KeyEvent.KEYCODE_BACK);
        device.key(KeyEvent.KEYCODE_BACK);
        // After the percent, the Read subtitle names the chapter the position falls in.
        assertTrue(subtitle("Read"), subtitle("Read").endsWith("% - Chapter 2"));
    }

    @Test
    public void bookmarksOpenInTheBookAndDelete() throws Exception {
        Device device = startWithBooks();
        Book book = book("harbour-notes.txt");
        Bookmark mark = new Bookmark();
        mark.bookId = book.getId();
        // Places the bookmark at 70 % of endPosition; for example, an endPosition of 1000 gives
        // 700. It is saved through AnnotationManager, not from the reader.
        mark.position = (int) (book.endPosition * 0.7);
        AnnotationManager.INSTANCE.save(mark);
        Screen.tapRow(device, "harbour-notes.txt");
        Screen.tapRow(device, "Bookmarks");
        assertEquals("[Bookmark 1]", Screen.rows().toString());
        Screen.tapRow(device, "Bookmark 1");
        Screen.tapRow(device, "Open in book");
        assertTrue(Screen.page() instanceof ReaderController);
        device.key(KeyEvent.KEYCODE_BACK);
        // Opening the bookmark moved the last read position to it, so the percent is past 50.
        assertTrue(AnnotationManager.INSTANCE.getLastReadPosition(book).percent > 50);
        Screen.tapRow(device, "Delete");
        assertEquals("[]", Screen.rows().toString());
        // After Delete, no stored Bookmark records matching type = 1 remain.
        assertEquals(0, BookFinalizer.findAll(new Bookmark(), "type = 1").size());
    }

    @Test
    public void quotesOpenInTheBookShareAndDelete() throws Exception {
        Device device = startWithBooks();
        Book book = book("harbour-notes.txt");
        // A quote at 70 % of the book, added through the Book itself.
        book.addQuote("The harbour wakes again", (int) (book.endPosition * 0.7));
        Screen.tapRow(device, "harbour-notes.txt");
        Screen.tapRow(device, "Quotes");
        assertEquals("[Quote 1]", Screen.rows().toString());
        Screen.tapRow(device, "Quote 1");
        Screen.tapRow(device, "Share");
        // Share starts a chooser, and the share intent travels inside it as EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(FoliantActivity.activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("The harbour wakes again", share.getStringExtra(Intent.EXTRA_TEXT));
        // The quote's menu stays open after Share, so Open in book is tapped from it.
        Screen.tapRow(device, "Open in book");
        assertTrue(Screen.page() instanceof ReaderController);
        device.key(KeyEvent.KEYCODE_BACK);
        assertTrue(AnnotationManager.INSTANCE.getLastReadPosition(book).percent > 50);
        Screen.tapRow(device, "Delete");
        assertEquals("[]", Screen.rows().toString());
        assertEquals(0, book.loadQuotes().size());
    }

    @Test
    public void jumpToBeginningEndAndPercent() throws Exception {
        Device device = startWithBooks();
        Screen.tapRow(device, "harbour-notes.txt");
        Screen.tapRow(device, "Jump to");
        // End moves the position and opens the reader. Back returns to Jump to, whose To percent
        // subtitle shows the current percent.
        Screen.tapRow(device, "End");
        device.key(KeyEvent.KEYCODE_BACK);
        assertTrue(subtitle("To percent"), percent(subtitle("To percent")) > 90);
        Screen.tapRow(device, "Beginning");
        device.key(KeyEvent.KEYCODE_BACK);
        assertTrue(subtitle("To percent"), percent(subtitle("To percent")) < 10);
        // To percent asks for a value in an AlertDialog whose view is an EditText. Typing 50 and
        // pressing the positive button performs the jump.
        Screen.tapRow(device, "To percent");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText("50");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.settle(300);
        assertTrue(Screen.page() instanceof ReaderController);
        device.key(KeyEvent.KEYCODE_BACK);
        double percent = percent(subtitle("To percent"));
        // The check allows a landing somewhat before 50 %, but not after it.
        assertTrue(subtitle("To percent"), percent > 30 && percent <= 50);
    }

    @Test
    public void bookEncodingIsSavedWithTheBook() throws Exception {
        Device device = startWithBooks();
        Screen.tapRow(device, "The Lighthouse Keeper");
        Screen.tapRow(device, "Book encoding");
        Screen.tapRow(device, "GB18030");
        assertEquals("The Lighthouse Keeper", Screen.menu().getTitle());
        assertEquals("GB18030", subtitle("Book encoding"));
        // A fresh load by id shows that the chosen encoding was written to the stored book.
        Book stored = (Book) BookFinalizer.load(book("lighthouse.fb2").getId(), new Book());
        assertEquals("GB18030", stored.getEncoding().name());
    }

    @Test
    public void bookInfoShowsTheBookInABubble() throws Exception {
        Device device = startWithBooks();
        Screen.tapRow(device, "The Lighthouse Keeper");
        Screen.tapRow(device, "Book info");
        // Book info shows a bubble titled with the book; confirming it closes the bubble.
        assertEquals("The Lighthouse Keeper", Screen.popupTitle());
        Screen.tapPopup(device, true);
        assertNull(Screen.popup());
    }

    @Test
    public void deleteAsksThenRemovesTheBookAndKeepsItsFile() throws Exception {
        Device device = startWithBooks();
        Screen.tapRow(device, "The Lighthouse Keeper");
        Screen.tapRow(device, "Delete");
        assertEquals("Delete book", Screen.popupTitle());
        Screen.tapPopup(device, true);
        // Four books minus the deleted one leave 3 rows and 3 stored records.
        assertEquals(3, Screen.rows().size());
        assertFalse(Screen.rows().contains("The Lighthouse Keeper"));
        assertEquals(3, BookFinalizer.loadAll(new Book()).size());
        // Plain Delete keeps the file on storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "lighthouse.fb2").exists());
    }

    @Test
    public void deleteWithFileRemovesTheBookAndItsFile() throws Exception {
        Device device = startWithBooks();
        Screen.tapRow(device, "harbour-notes.txt");
        Screen.tapRow(device, "Delete with file");
        Screen.tapPopup(device, true);
        assertEquals(3, Screen.rows().size());
        assertFalse(Screen.rows().contains("harbour-notes.txt"));
        assertEquals(3, BookFinalizer.loadAll(new Book()).size());
        // Delete with file also removes harbour-notes.txt from storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "harbour-notes.txt").exists());
    }
}
