/*
 * Imports a folder of books in several formats and checks each book's details and then its opening
 * pages in the reader. The test copies the stub books, an EPUB with pictures and a file that is
 * not a zip into a temporary folder, then runs "Add folder" and waits. Details are checked through
 * each book's searchable text blocks (title, author, genre, size) and its cover and status.
 * contents and firstPage then walk the library menus; each starts from a book's menu and ends on
 * the list or the menu it needs next.
 */
package com.velsator.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;

import com.velsator.database.entities.Book;
import com.velsator.layout.LayoutBlock;
import com.velsator.layout.Paragraph;
import com.velsator.layout.TextLine;
import com.velsator.reader.ReaderController;
import com.velsator.reader.Screen;
import com.velsator.render.PageView;
import com.velsator.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ParseQueueTest {

    private Device device;

    /** Opens the book's Contents from the library list and comes back to the book menu. */
    private List<String> contents(String title) throws Exception {
        Screen.tapRow(device, title);
        Screen.tapRow(device, "Contents");
        List<String> rows = Screen.rows();
        // BACK returns to the book's menu, so firstPage can tap Read next.
        device.key(KeyEvent.KEYCODE_BACK);
        return rows;
    }

    /** Reads the book from its menu: the words of the first block and the blocks after it, then back to the list. */
    private String firstPage(LayoutBlock[] next) throws Exception {
        Screen.tapRow(device, "Read");
        // The reader keeps its page view in a private field, read here by reflection.
        Field f = ReaderController.class.getDeclaredField("document");
        f.setAccessible(true);
        PageView document = (PageView) f.get(Screen.page());
        LayoutBlock first = document.getCurrentNode();
        // Fills next with the blocks after the first, each found from the one before it.
        for (int i = 0; i < next.length; i++) next[i] = document.getNextNode(i == 0 ? first : next[i - 1]);
        String text = "";
        for (Object w : ((Paragraph) first).getWords()) text += ((TextLine) w).text + " ";
        // Two BACK presses leave the reader and the book's menu.
        device.key(KeyEvent.KEYCODE_BACK);
        device.key(KeyEvent.KEYCODE_BACK);
        return text.trim();
    }

    @Test
    public void addFolderImportsEachFormatWithItsDetailsAndPages() throws Exception {
        File books = Files.createTempDirectory("books").toFile();
        for (File f : new File("stubs/books").listFiles()) Files.copy(f.toPath(), new File(books, f.getName()).toPath());
        Files.copy(new File("src/test/resources/books/pictures.epub").toPath(), new File(books, "pictures.epub").toPath());
        // A file that is not a zip but has an .epub name must end as a failed book, not stop the
        // import.
        Files.write(new File(books, "broken.epub").toPath(), "not a zip".getBytes());
        device = Device.start(books);
        device.key(KeyEvent.KEYCODE_MENU);
        Screen.tapBarButton(device, 1);
        Screen.tapRow(device, "Add folder");
        // Waits for the background parsing of every file.
        device.settle(2500);

        Map<String, Book> byTitle = new HashMap<>();
        for (Object o : BookLibrary.instance.getBooks()) byTitle.put(((Book) o).title, (Book) o);
        assertEquals(List.of("The Lighthouse Keeper", "Anna Marsh", "Science fiction", "987 B"),
                byTitle.get("The Lighthouse Keeper").getSearchableTextBlocks());
        assertEquals(List.of("Winter Roads", "Ivan Petrov", "Adventure", "706 B"),
                byTitle.get("Winter Roads").getSearchableTextBlocks());
        assertEquals("Lena Ortiz", byTitle.get("Garden of Clocks").getSearchableTextBlocks().get(1));
        assertEquals("Mira Holt", byTitle.get("Pictures at Sea").getSearchableTextBlocks().get(1));
        // A plain text file keeps its file name as its title and still parses with status 1.
        assertEquals(1, byTitle.get("harbour-notes.txt").getStatus());
        assertNotNull(byTitle.get("The Lighthouse Keeper").getCover());
        assertNotNull(byTitle.get("Garden of Clocks").getCover());
        assertNull(byTitle.get("Winter Roads").getCover());
        Book broken = byTitle.get("broken.epub");
        assertEquals(2, broken.getStatus());
        // The failed book's blocks hold its file name and the zip error message.
        assertEquals(List.of("broken.epub", "zip END header not found"), broken.getSearchableTextBlocks());

        Screen.tapBarButton(device, 0);
        Screen.tapRow(device, "All books");
        assertEquals(6, Screen.rows().size());
        // A single slot, so firstPage records only the block right after the first.
        LayoutBlock[] after = new LayoutBlock[1];
        assertEquals(List.of("The Lighthouse Keeper", "Chapter 1", "Chapter 2"), contents("The Lighthouse Keeper"));
        assertEquals("The Lighthouse Keeper", firstPage(after));
        // Winter Roads has no contents call before it, so its menu is opened here.
        Screen.tapRow(device, "Winter Roads");
        assertEquals("Winter Roads", firstPage(after));
        assertEquals(List.of("The Boat", "The Tide"), contents("Pictures at Sea"));
        assertEquals("A red boat lay at anchor.", firstPage(after));
        assertEquals(70, after[0].getHeight()); // the 60 px high picture and its padding
        Screen.tapRow(device, "harbour-notes.txt");
        assertEquals("Harbour Notes", firstPage(after));
    }
}
