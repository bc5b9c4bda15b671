/*
 * Runs downloads straight through DownloadQueue.instance against the local feed server, with a new
 * temporary folder set as the download folder for each test. download queues a book that has only
 * a URL and waits for the background work. The tests then check the book's source path, status,
 * title and file on disk: a zipped book is kept as its archive and read through its entry, and a
 * failed one gets status 2 and an error text.
 */
package com.velsator.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.velsator.database.entities.Book;
import com.velsator.stubs.Device;
import com.velsator.stubs.OpdsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class DownloadQueueTest {

    private HttpServer server;
    private Device device;
    private File folder;

    @Before
    public void start() throws Exception {
        server = OpdsServer.start(new File("stubs/books"), 0);
        device = Device.start(new File("stubs/books"));
        folder = Files.createTempDirectory("downloads").toFile();
        // A new temporary directory per test means no file from an earlier run can satisfy the
        // assertions.
        SettingsHolder.INSTANCE.getSettings().downloadFolder = folder.getPath();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Book download(String name) throws InterruptedException {
        Book book = new Book();
        book.url = OpdsServer.address(server) + "/opds/get/" + name;
        DownloadQueue.instance.add(book);
        // Waits for the download and the parsing of the book that follow adding it to the queue.
        device.settle(1500);
        return book;
    }

    @Test
    public void zippedBookIsStoredAsItsEntryAndParsed() throws Exception {
        Book book = download("winter-roads.fb2.zip");
        // The archive is saved under its own name, and the source path points into it in
        // zipfile:archive,entry form.
        assertEquals("zipfile:" + new File(folder, "winter-roads.fb2.zip").getPath() + ",winter-roads.fb2", book.sourcePath);
        assertEquals(1, book.getStatus());
        assertEquals("Winter Roads", book.title);
    }

    @Test
    public void failedDownloadIsMarkedWithItsMessage() throws Exception {
        Book book = download("missing.fb2");
        assertEquals(2, book.getStatus());
        // The first searchable text block holds the error message, which names the missing file.
        assertTrue(book.getSearchableTextBlocks().get(0).contains("missing.fb2"));
        // Nothing is left in the folder for a failed download.
        assertFalse(new File(folder, "missing.fb2").exists());
    }
}
