/*
 * Checks the library's top menu, which is on screen right after start. Its row subtitles act as
 * counters, and its rows open lists filtered by author, genre or group. The last test holds parse
 * work back by replacing the AsyncTask executor. This brings up the bubble for a book not yet
 * parsed and the bubble for a book whose file is gone.
 */
package com.velsator.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.KeyEvent;

import com.velsator.database.entities.Book;
import com.velsator.database.entities.Group;
import com.velsator.events.LabeledItemView;
import com.velsator.library.BookFinalizer;
import com.velsator.reader.Screen;
import com.velsator.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LibraryMenuTest {

    private static String subtitle(String row) {
        return ((LabeledItemView) Screen.row(row)).getSubtitle();
    }

    @Test
    public void lastOpenedBookLeadsBackToItsMenu() throws Exception {
        Device device = Device.start(new File("stubs/books"));
        Screen.addAllBooks(device);
        Screen.tapRow(device, "All books");
        Screen.tapRow(device, "Garden of Clocks");
        Screen.tapRow(device, "Read");
        device.key(KeyEvent.KEYCODE_BACK);
        // Three backs close the reader, the book menu and the All books list, leaving the top
        // menu.
        device.key(KeyEvent.KEYCODE_BACK);
        device.key(KeyEvent.KEYCODE_BACK);
        assertEquals("Garden of Clocks", subtitle("Last opened book"));
        Screen.tapRow(device, "Last opened book");
        // The row leads back to that book's own menu, titled with the book.
        assertEquals("Garden of Clocks", Screen.menu().getTitle());
    }

    @Test
    public void allBooksListsEveryImportedBook() throws Exception {
        Device device = Device.start(new File("stubs/books"));
        Screen.addAllBooks(device);
        // Four stub books give the subtitle "4 books".
        assertEquals("4 books", subtitle("All books"));
        Screen.tapRow(device, "All books");
        List<String> titles = Screen.rows();
        // Sorted because list order is not checked. harbour-notes.txt sorts last, since String
        // order compares char codes and 'h' comes after the capitals.
        Collections.sort(titles);
        assertEquals("[Garden of Clocks, The Lighthouse Keeper, Winter Roads, harbour-notes.txt]", titles.toString());
    }

    @Test
    public void authorsListTheirBooks() throws Exception {
        Device device = Device.start(new File("stubs/books"));
        Screen.addAllBooks(device);
        assertEquals("3 Authors", subtitle("Authors"));
        Screen.tapRow(device, "Authors");
        Screen.tapRow(device, "Anna Marsh");
        // Each author row opens that author's books.
        assertEquals("[The Lighthouse Keeper]", Screen.rows().toString());
    }

    @Test
    public void genresListTheirBooks() throws Exception {
        Device device = Device.start(new File("stubs/books"));
        Screen.addAllBooks(device);
        Screen.tapRow(device, "Genres");
        // The exact list also fixes the order in which genres are shown.
        assertEquals("[Science fiction, Adventure]", Screen.rows().toString());
        Screen.tapRow(device, "Adventure");
        assertEquals("[Winter Roads]", Screen.rows().toString());
    }

    @Test
    public void groupsListTheStoredGroups() throws Exception {
        Device.start(new File("stubs/books"));
        assertEquals("0 groups", subtitle("Groups"));
        Group group = new Group();
        group.setName("Favourites");
        BookFinalizer.save(group);
        // A second start is needed before the group saved straight to the database shows; the
        // first start showed 0 groups.
        Device device = Device.start(new File("stubs/books"));
        // One group gives the singular "1 group".
        assertEquals("1 group", subtitle("Groups"));
        Screen.tapRow(device, "Groups");
        assertEquals("[Favourites]", Screen.rows().toString());
        Screen.tapRow(device, "Favourites");
        assertEquals("Favourites", Screen.menu().getTitle());
        // A group with no books shows the no-books subtitle.
        assertEquals("No books in the library", Screen.menu().getSubtitle());
    }

    @Test
    public void clearLibraryAsksThenRemovesEveryBook() throws Exception {
        Device device = Device.start(new File("stubs/books"));
        Screen.addAllBooks(device);
        Screen.tapRow(device, "Clear library");
        assertEquals("Clear library", Screen.popupTitle());
        Screen.tapPopup(device, true);
        assertEquals("0 books", subtitle("All books"));
        assertEquals("0 Authors", subtitle("Authors"));
        assertEquals(0, BookFinalizer.loadAll(new Book()).size());
        // Clearing empties the counts and the stored books, but leaves the files on storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "lighthouse.fb2").exists());
    }

    @Test
    public void bubblesForABookNotReadyAndABookWithoutItsFile() throws Exception {
        Device device = Device.start(new File("stubs/books"));
        // Tasks posted to AsyncTask collect here without running, so the added book stays unparsed
        // until a task is run by hand.
        List<Runnable> parser = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(parser::add); // the parser has not come to the book yet
        device.key(KeyEvent.KEYCODE_MENU);
        Screen.tapBarButton(device, 1);
        Screen.tapRow(device, "harbour-notes.txt");
        Screen.tapRow(device, "Add to library");
        Screen.tapBarButton(device, 0);
        Screen.tapRow(device, "All books");
        Screen.tapRow(device, "harbour-notes.txt");
        assertEquals("Book not ready", Screen.popupTitle());
        Screen.tapPopup(device, true);
        assertNull(Screen.popup());

        // Running the held task finishes parsing the book. Deleting its file afterwards sets up
        // the File not found case.
        parser.get(0).run();
        new File(Environment.getExternalStorageDirectory(), "harbour-notes.txt").delete();
        Screen.tapRow(device, "harbour-notes.txt");
        assertEquals("File not found", Screen.popupTitle());
        Screen.tapPopup(device, true);
        // Confirming that bubble removes the book from the list and from the database.
        assertEquals("[]", Screen.rows().toString());
        assertEquals(0, BookFinalizer.loadAll(new Book()).size());
    }
}
