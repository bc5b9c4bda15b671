/*
 * Drives the storage browser on a simulated device to add, preview, delete and inspect book files.
 * Each test starts the device from the stubs/books folder, whose files then appear in the storage
 * listing. It opens the bottom bar with the menu key, taps its button at index 1 to list storage,
 * and then taps rows by their labels. The assertions read back both the rows on screen and
 * BookLibrary.instance, the shared library that the add actions fill.
 */
package com.velsator.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.KeyEvent;

import com.velsator.database.entities.Book;
import com.velsator.library.BookLibrary;
import com.velsator.reader.ReaderController;
import com.velsator.reader.Screen;
import com.velsator.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AddBooksTest {

    @Test
    public void addOneFileFromTheStorage() throws Exception {
        Device device = Device.start(new File("stubs/books"));
        device.key(KeyEvent.KEYCODE_MENU);
        Screen.tapBarButton(device, 1);
        Screen.tapRow(device, "lighthouse.fb2");
        Screen.tapRow(device, "Add to library");
        // Adding is not finished at once, so the device is settled before the library is counted.
        device.settle(1500);
        assertEquals(1, BookLibrary.instance.getBooks().size());
        // Button 0 leads to the library menu, where All books lists a book by its title rather
        // than its file name.
        Screen.tapBarButton(device, 0);
        Screen.tapRow(device, "All books");
        assertEquals("[The Lighthouse Keeper]", Screen.rows().toString());
    }

    @Test
    public void browseTheStorageIntoAFolderAndBack() throws Exception {
        Device device = Device.start(new File("stubs/books"));
        File folder = new File(Environment.getExternalStorageDirectory(), "shelf");
        folder.mkdir();
        new File(folder, "notes.txt").createNewFile();
        new File(folder, "picture.png").createNewFile();
        device.key(KeyEvent.KEYCODE_MENU);
        Screen.tapBarButton(device, 1);
        // The two actions come first, then folders, then files in name order. notes.txt and
        // picture.png sit inside shelf and so are absent here.
        assertEquals("[Add folder, Folder content, shelf, clocks.epub, harbour-notes.txt, lighthouse.fb2, winter-roads.fb2.zip]",
                Screen.rows().toString());
        Screen.tapRow(device, "shelf");
        assertEquals("shelf", Screen.menu().getTitle());
        // Inside shelf only notes.txt is listed, so picture.png is left out of the listing.
        assertEquals("[Add folder, Folder content, notes.txt]", Screen.rows().toString());
        device.key(KeyEvent.KEYCODE_BACK);
        // Back returns to the storage root: 2 actions, the shelf folder and 4 files make 7 rows.
        assertEquals(7, Screen.rows().size());
    }

    @Test
    public void lookInsideAZipAndAddItsBook() throws Exception {
        Device device = Device.start(new File("stubs/books"));
        device.key(KeyEvent.KEYCODE_MENU);
        Screen.tapBarButton(device, 1);
        Screen.tapRow(device, "winter-roads.fb2.zip");
        // Tapping a zip archive lists its entries as rows instead of opening a file menu.
        assertEquals("[winter-roads.fb2]", Screen.rows().toString());
        Screen.tapRow(device, "winter-roads.fb2");
        Screen.tapRow(device, "Add to library");
        Screen.waitForParsing(device);
        Book book = (Book) BookLibrary.instance.getBooks().get(0);
        assertEquals("Winter Roads", book.title);
        // A book inside an archive is stored under a zipfile: path, which joins the archive path
        // and the entry name with a comma.
        assertEquals("zipfile:" + new File(Environment.getExternalStorageDirectory(), "winter-roads.fb2.zip") + ",winter-roads.fb2",
                book.sourcePath);
    }

    @Test
    public void addAFolderImportsEveryBookInItAndItsSubfolders() throws Exception {
        Device device = Device.start(new File("stubs/books"));
        File folder = new File(Environment.getExternalStorageDirectory(), "shelf");
        folder.mkdir();
        Files.copy(new File("stubs/books/lighthouse.fb2").toPath(), new File(folder, "copy.fb2").toPath());
        Screen.addAllBooks(device);
        List<String> paths = new ArrayList<>();
        // Stripping the storage path from each sourcePath makes the expectation independent of
        // where the test storage lives. The zip entry keeps its zipfile: prefix.
        for (Object book : BookLibrary.instance.getBooks()) paths.add(((Book) book).sourcePath.replace(folder.getParent(), ""));
        // Sorted because the order of import is not asserted.
        Collections.sort(paths);
        // copy.fb2 under shelf shows that subfolders are walked, and the zip entry shows that
        // archives are opened.
        assertEquals("[/clocks.epub, /harbour-notes.txt, /lighthouse.fb2, /shelf/copy.fb2, zipfile:/winter-roads.fb2.zip,winter-roads.fb2]",
                paths.toString());
    }

    @Test
    public void previewOpensTheReaderWithoutAddingTheBook() throws Exception {
        Device device = Device.start(new File("stubs/books"));
        device.key(KeyEvent.KEYCODE_MENU);
        Screen.tapBarButton(device, 1);
        Screen.tapRow(device, "clocks.epub");
        Screen.tapRow(device, "Preview");
        assertTrue(Screen.page() instanceof ReaderController);
        device.key(KeyEvent.KEYCODE_BACK);
        // Back leaves the reader and returns to the file's own menu with its three actions.
        assertEquals("[Add to library, Preview, Delete]", Screen.rows().toString());
        // Preview must not put the book into the library.
        assertEquals(0, BookLibrary.instance.getBooks().size());
    }

    @Test
    public void deleteAFileAfterAsking() throws Exception {
        Device device = Device.start(new File("stubs/books"));
        device.key(KeyEvent.KEYCODE_MENU);
        Screen.tapBarButton(device, 1);
        Screen.tapRow(device, "clocks.epub");
        Screen.tapRow(device, "Delete");
        // Delete asks first; tapPopup with true confirms.
        assertEquals("Delete file", Screen.popupTitle());
        Screen.tapPopup(device, true);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "clocks.epub").exists());
        // After deletion the listing is rebuilt without clocks.epub.
        assertEquals("[Add folder, Folder content, harbour-notes.txt, lighthouse.fb2, winter-roads.fb2.zip]", Screen.rows().toString());
    }

    @Test
    public void aGzipBookOpensItsBookMenu() throws Exception {
        Device device = Device.start(new File("stubs/books"));
        // A file with a .gz suffix, added to check the path for single compressed files.
        Files.copy(new File("stubs/books/harbour-notes.txt").toPath(), new File(Environment.getExternalStorageDirectory(), "notes.txt.gz").toPath());
        device.key(KeyEvent.KEYCODE_MENU);
        Screen.tapBarButton(device, 1);
        Screen.tapRow(device, "notes.txt.gz");
        Screen.tapRow(device, "Add to library");
        Screen.waitForParsing(device);
        Screen.tapBarButton(device, 0);
        Screen.tapRow(device, "All books");
        // A book added from a .gz file is listed under its file name.
        Screen.tapRow(device, "notes.txt.gz");
        // Read as the first row shows that the book's menu opened rather than a bubble.
        assertEquals("Read", Screen.rows().get(0));
    }
}
