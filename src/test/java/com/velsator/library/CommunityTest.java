/*
 * Covers the book community features: ratings, comments, and the Last commented and Most reading
 * lists. UI tests reach a book's menu through openCatalog and rows named by their labels. Others
 * call DocumentParser.instance directly to register books and add comments, ratings or downloads,
 * so the screens show data already on the server. Each test gets a fresh feed server in
 * startServer.
 */
package com.velsator.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;
import com.velsator.catalog.Book;
import com.velsator.config.MessageBubble;
import com.velsator.events.LabeledItemView;
import com.velsator.reader.PageView2;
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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CommunityTest {

    private HttpServer server;
    private Device device;

    @Before
    public void startServer() throws Exception {
        server = OpdsServer.start(new File("stubs/books"), 0);
        System.setProperty("foliant.server", OpdsServer.address(server));
    }

    private void openCatalog() throws Exception {
        device = Device.start(new File("stubs/books"));
        device.key(KeyEvent.KEYCODE_MENU);
        Screen.tapBarButton(device, 2);
        Screen.tapRow(device, "Feedbooks");
        Screen.tapRow(device, "All books");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Bar button 0 is tapped before 2 to leave the current screen, then the named list is opened.
     */
    private void openOnline(String list) throws InterruptedException {
        Screen.tapBarButton(device, 0);
        Screen.tapBarButton(device, 2);
        Screen.tapRow(device, list);
    }

    /**
     * Picks a grade from the Rating row and confirms the popup, so each call sends one grade.
     */
    private void rate(int grade) throws InterruptedException {
        Screen.tapRow(device, "Rating");
        Screen.tapRow(device, "Rating: " + grade);
        Screen.tapPopup(device, true);
    }

    @Test
    public void ratingShowsTheMeanOfTheGrades() throws Exception {
        openCatalog();
        Screen.tapRow(device, "The Lighthouse Keeper");
        Screen.tapRow(device, "Book community");
        // Grades 2 and 5 give a mean of (2 + 5) / 2 = 3.5.
        rate(2);
        rate(5);
        assertEquals("Rating: 3.5", ((LabeledItemView) Screen.row("Rating")).getSubtitle());
    }

    @Test
    public void sentCommentIsListedAndPutsItsBookFirst() throws Exception {
        openCatalog();
        // A comment is added to the other book first, so the list order below shows which book was
        // commented on last.
        Book older = new Book("{\"globalId\":\"urn:stub:lighthouse.fb2\",\"title\":\"The Lighthouse Keeper\"}");
        DocumentParser.instance.register(older);
        DocumentParser.instance.addComment(older.globalId, "Older");
        Screen.tapRow(device, "Garden of Clocks");
        Screen.tapRow(device, "Book community");
        Screen.tapRow(device, "Comments");
        Screen.tapRow(device, "Send comment");
        // A blank comment raises no popup.
        Screen.enterText(device, "  ");
        assertNull(Screen.popup());
        Screen.tapRow(device, "Send comment");
        Screen.enterText(device, "Ticking on");
        // A non-blank comment gets a confirmation popup titled Comment.
        assertEquals("Comment", Screen.field(Screen.popup(), MessageBubble.class, "title"));
        Screen.tapPopup(device, true);
        Screen.tapRow(device, "View comments");
        assertEquals("[Ticking on]", Screen.rows().toString());
        openOnline("Last commented");
        // Garden of Clocks, commented on last, now comes before The Lighthouse Keeper.
        assertEquals("[Garden of Clocks, The Lighthouse Keeper, View more]", Screen.rows().toString());
    }

    @Test
    public void bookPageShowsWhatTheServiceKnows() throws Exception {
        openCatalog();
        Book book = new Book("{\"globalId\":\"urn:stub:clocks.epub\",\"title\":\"Garden of Clocks\"}");
        DocumentParser.instance.register(book);
        // The book is registered and given one download, one grade and one comment through the
        // client before its info page is opened.
        DocumentParser.instance.downloadBook(book.globalId);
        DocumentParser.instance.rateBook(book.globalId, 4);
        DocumentParser.instance.addComment(book.globalId, "Fine");
        Screen.tapRow(device, "Garden of Clocks");
        Screen.tapRow(device, "Book info");
        device.settle(1000);
        // The info page's private book field holds what was loaded from the service.
        Book shown = (Book) Screen.field(Screen.page(), PageView2.class, "book");
        assertEquals(1, shown.downloads);
        assertEquals(4.0, shown.rate, 0);
        assertEquals("[Fine]", shown.comments.toString());
    }

    @Test
    public void downloadsOrderMostReading() throws Exception {
        openCatalog();
        // Worked example: two downloads of The Lighthouse Keeper and one each of the other two
        // books order it first, with ties after it.
        add("The Lighthouse Keeper");
        add("The Lighthouse Keeper");
        add("Garden of Clocks");
        // Winter Roads is only on the feed's second page, so View more is tapped before it is
        // added.
        Screen.tapRow(device, "View more");
        add("Winter Roads");
        openOnline("Most reading");
        assertEquals("[The Lighthouse Keeper, Garden of Clocks, View more]", Screen.rows().toString());
        Screen.tapRow(device, "View more");
        assertEquals("[The Lighthouse Keeper, Garden of Clocks, Winter Roads, View more]", Screen.rows().toString());
    }

    @Test
    public void clientParsesTheServiceAnswers() throws Exception {
        // An unknown id gives null, not an empty book.
        assertNull(DocumentParser.instance.loadBookInfo("urn:stub:none"));
        Book book = new Book("{\"globalId\":\"urn:stub:a\",\"title\":\"A\",\"authors\":\"Ann\",\"downloads\":1}");
        DocumentParser.instance.register(book);
        assertEquals(true, DocumentParser.instance.isRegistered("urn:stub:a"));
        // addComment returns 1 for the book's first comment.
        assertEquals(1, DocumentParser.instance.addComment("urn:stub:a", "first words"));
        Book info = DocumentParser.instance.loadBookInfo("urn:stub:a");
        assertEquals("A Ann 1 [first words]", info.title + " " + info.authors + " " + info.downloads + " " + info.comments);
        assertEquals("first words", DocumentParser.instance.loadLastCommented(1).get(0).lastComment);
        // The list stays empty even though the registered JSON carries downloads 1.
        assertEquals(0, DocumentParser.instance.loadMostReading(2).size());
    }

    @Test
    public void commentKeepsItsAmpersand() throws Exception {
        DocumentParser.instance.register(new Book("{\"globalId\":\"urn:stub:a\",\"title\":\"A\"}"));
        DocumentParser.instance.addComment("urn:stub:a", "salt & pepper");
        // The comment is stored and read back with its ampersand unchanged.
        assertEquals("salt & pepper", DocumentParser.instance.loadLastCommented(1).get(0).lastComment);
    }

    /**
     * Adds the book from its menu. The folder popup appears only when no folder is set yet, so
     * later calls skip the folder choice.
     */
    private void add(String title) throws InterruptedException {
        Screen.tapRow(device, title);
        Screen.tapRow(device, "Add to library");
        if (Screen.popup() != null) {
            Screen.tapPopup(device, true);
            Screen.tapRow(device, "Use this folder");
        }
        device.settle(500);
    }
}
