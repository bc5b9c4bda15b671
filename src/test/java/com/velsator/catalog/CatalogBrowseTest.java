/*
 * Drives the app's catalog screens against a local feed server, with rows picked by their visible
 * labels. It covers sub-feeds, paging with View more, cover images, search, an entry whose only
 * links are an untyped alternate link and a subsection link, and an HTML entry handed to another
 * activity. Each test gets a fresh server in startServer, and its address goes into the
 * foliant.server system property before any catalog screen opens. openCatalog then goes from the
 * menu, through bar button 2, to the catalog's root feed.
 */
package com.velsator.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;
import com.velsator.FoliantActivity;
import com.velsator.reader.Screen;
import com.velsator.stubs.Device;
import com.velsator.stubs.OpdsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CatalogBrowseTest {

    /**
     * Replaced inside entryWithAnUntypedLinkIsListed, so stopServer stops whichever server the
     * test left running.
     */
    private HttpServer server;
    private Device device;

    @Before
    public void startServer() throws Exception {
        server = OpdsServer.start(new File("stubs/books"), 0);
        // Set before openCatalog runs; the untyped-link test sets it again after swapping servers
        // so the catalog reaches the new one.
        System.setProperty("foliant.server", OpdsServer.address(server));
    }

    private void openCatalog() throws Exception {
        device = Device.start(new File("stubs/books"));
        device.key(KeyEvent.KEYCODE_MENU);
        Screen.tapBarButton(device, 2);
        Screen.tapRow(device, "Feedbooks");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Samples the cover at its horizontal centre, two pixels from the top, e.g. x = 30 for a 60 px
     * wide cover, and returns the ARGB int that the tests compare with 0xFF… constants.
     */
    private static int coverColour(String row) {
        Bitmap cover = ((com.velsator.events.TextRow) Screen.row(row)).getImage();
        return cover.getPixel(cover.getWidth() / 2, 2);
    }

    @Test
    public void browseSubFeedsWithCoversAndViewMore() throws Exception {
        openCatalog();
        // The root feed's entries in order, with Search first.
        assertEquals("[Search, All books, Authors, About]", Screen.rows().toString());
        Screen.tapRow(device, "Authors");
        Screen.tapRow(device, "Anna Marsh");
        assertEquals("[The Lighthouse Keeper]", Screen.rows().toString());
        // Two BACK presses leave the author's books and then the author list, returning to the
        // root feed.
        device.key(KeyEvent.KEYCODE_BACK);
        device.key(KeyEvent.KEYCODE_BACK);
        Screen.tapRow(device, "All books");
        // View more is appended because this first page has a next link, and lastPageHasNoNextLink
        // shows it ends with page=2.
        assertEquals("[Garden of Clocks, The Lighthouse Keeper, View more]", Screen.rows().toString());
        Screen.tapRow(device, "View more");
        // The second page's single book is appended and View more disappears, because page 2
        // carries no next link.
        assertEquals("[Garden of Clocks, The Lighthouse Keeper, Winter Roads]", Screen.rows().toString());
        // covers by URL and as data: images, and the placeholder for the book that has none
        assertEquals(0xFF3C8C46, coverColour("Garden of Clocks"));
        // Each cover's top-centre colour tells which image was used, so a shared or shifted image
        // fails here.
        assertEquals(0xFF2850A0, coverColour("The Lighthouse Keeper"));
        assertEquals(0xFF5F7A8C, coverColour("Winter Roads"));
    }

    @Test
    public void searchListsTheMatchingBookOnly() throws Exception {
        openCatalog();
        Screen.tapRow(device, "Search");
        // The dialog counts all three books across both pages, not just the two on the first page.
        assertEquals("Search 3 books by title or author",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Screen.enterText(device, "clocks");
        assertEquals("[Garden of Clocks]", Screen.rows().toString());
    }

    @Test
    public void searchKeepsAnAmpersand() throws Exception {
        openCatalog();
        Screen.tapRow(device, "Search");
        Screen.enterText(device, "garden & clocks");
        // The menu title shows the query as typed, with its ampersand neither escaped nor dropped.
        assertEquals("Search: garden & clocks", Screen.menu().getTitle());
    }

    @Test
    public void entryWithAnUntypedLinkIsListed() throws Exception {
        server.stop(0);
        // Binding to loopback with port 0 lets the system choose a free port, so this server
        // cannot clash with another one.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path returns the same one-entry feed, so the root feed and any follow-up request
        // see the same content.
        server.createContext("/", x -> {
            byte[] feed = ("<feed><title>T</title><entry><title>Nav</title><link rel=\"alternate\" href=\"http://h/a\"/>"
                    + "<link rel=\"subsection\" type=\"application/atom+xml\" href=\"http://h/b\"/></entry></feed>").getBytes();
            // The declared length must equal the byte count written, or the client would wait for
            // or reject the body.
            x.sendResponseHeaders(200, feed.length);
            x.getResponseBody().write(feed);
            x.close();
        });
        server.start();
        System.setProperty("foliant.server", OpdsServer.address(server));
        openCatalog();
        // The entry is still listed even though its alternate link has no type.
        assertEquals("[Nav]", Screen.rows().toString());
    }

    @Test
    public void lastPageHasNoNextLink() throws Exception {
        // The trailing "?" makes appending "page=2" form a valid query string.
        String books = OpdsServer.address(server) + "/opds/books?";
        FeedClient client = new FeedClient(books);
        // parseFeed returns the parsed page, and its nextLink is what the UI turns into View more.
        assertTrue(client.parseFeed(books).nextLink.href.endsWith("page=2"));
        FeedEntry last = client.parseFeed(books + "page=2");
        assertNull(last.nextLink);
        // The last page holds one entry and no next link.
        assertEquals(1, last.entries.size());
    }

    @Test
    public void htmlEntryOpensInTheBrowser() throws Exception {
        openCatalog();
        Screen.tapRow(device, "About");
        // Tapping About starts an activity instead of showing a feed, and the started intent is
        // read back from the activity's shadow.
        Intent intent = Shadows.shadowOf(FoliantActivity.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(OpdsServer.address(server) + "/opds/about", intent.getDataString());
    }
}
