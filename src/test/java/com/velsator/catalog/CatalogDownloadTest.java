/*
 * Checks the download of a catalog book into the library, both from the book's menu rows and from
 * its info page. setUp starts the feed server, publishes its address, and taps through the catalog
 * down to the menu of The Lighthouse Keeper, so each test begins on that menu. The first download
 * raises a popup asking for a folder; the book then lands in the library with status 1 and can be
 * opened for reading.
 */
package com.velsator.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;
import com.velsator.database.entities.Book;
import com.velsator.events.TextRow;
import com.velsator.library.BookLibrary;
import com.velsator.library.SettingsHolder;
import com.velsator.model.Button;
import com.velsator.reader.PageView2;
import com.velsator.reader.ReaderController;
import com.velsator.reader.Screen;
import com.velsator.stubs.Device;
import com.velsator.stubs.OpdsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CatalogDownloadTest {

    private HttpServer server;
    private Device device;

    /**
     * Bar button 2 opens the catalog list; the next three taps reach the catalog, its All books
     * feed, and this book's menu.
     */
    @Before
    public void openBook() throws Exception {
        server = OpdsServer.start(new File("stubs/books"), 0);
        System.setProperty("foliant.server", OpdsServer.address(server));
        device = Device.start(new File("stubs/books"));
        device.key(KeyEvent.KEYCODE_MENU);
        Screen.tapBarButton(device, 2);
        Screen.tapRow(device, "Feedbooks");
        Screen.tapRow(device, "All books");
        Screen.tapRow(device, "The Lighthouse Keeper");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void addToLibraryAsksForTheFolderThenTheBookOpens() throws Exception {
        Screen.tapRow(device, "Add to library");
        assertEquals("First download", Screen.field(Screen.popup(), com.velsator.config.MessageBubble.class, "title"));
        // Accepting the popup leads to the folder chooser, where "Use this folder" sets the
        // download folder read below.
        Screen.tapPopup(device, true);
        Screen.tapRow(device, "Use this folder");
        // The download runs in the background, so the test waits before checking the file and the
        // library.
        device.settle(1500);
        String folder = SettingsHolder.INSTANCE.getSettings().downloadFolder;
        assertTrue(new File(folder, "lighthouse.fb2").isFile());
        // back on the feed, the book's row has shown the download to its end
        assertEquals(100f, Screen.field(Screen.row("The Lighthouse Keeper"), TextRow.class, "progress"));
        List<Book> books = BookLibrary.instance.getBooks();
        assertEquals(1, books.size());
        // Status 1 is the value a successfully parsed download gets, while DownloadQueueTest
        // expects 2 for a failed one.
        assertEquals(1, books.get(0).getStatus());
        assertEquals(new File(folder, "lighthouse.fb2").getPath(), books.get(0).sourcePath);
        // Bar button 0 switches to the local library, where the downloaded book must now be
        // listed.
        Screen.tapBarButton(device, 0);
        Screen.tapRow(device, "All books");
        assertEquals("[The Lighthouse Keeper]", Screen.rows().toString());
        Screen.tapRow(device, "The Lighthouse Keeper");
        device.key(KeyEvent.KEYCODE_MENU);
        Screen.tapRow(device, "Read");
        assertTrue(Screen.page() instanceof ReaderController);
    }

    @Test
    public void bookInfoPageShowsTheCoverAndItsButtonDownloads() throws Exception {
        Screen.tapRow(device, "Book info");
        device.settle(1000);
        PageView2 page = (PageView2) Screen.page();
        assertNotNull(Screen.field(page, PageView2.class, "cover"));
        assertEquals(true, Screen.field(page, PageView2.class, "loaded"));
        // The page's first item is its download button. The tap goes to its centre, e.g. left 20
        // and width 100 give x = 70.
        Button download = (Button) ((List<?>) Screen.field(page, PageView2.class, "items")).get(0);
        device.tap(download.left + download.getWidth() / 2, download.top + download.getHeight() / 2);
        // The info-page button leads to the same first-download popup as the menu row.
        assertEquals("First download", Screen.field(Screen.popup(), com.velsator.config.MessageBubble.class, "title"));
    }
}
