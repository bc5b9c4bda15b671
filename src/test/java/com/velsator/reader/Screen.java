package com.velsator.reader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.velsator.FoliantActivity;
import com.velsator.config.MessageBubble;
import com.velsator.database.entities.Book;
import com.velsator.events.BookListItemView;
import com.velsator.events.LabelRow;
import com.velsator.events.LabeledItemView;
import com.velsator.events.ListRow;
import com.velsator.events.RowGroup;
import com.velsator.events.TextRow;
import com.velsator.library.BookLibrary;
import com.velsator.model.Button;
import com.velsator.stubs.Device;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Test side: reads what the program shows from the screens it builds, and taps their rows. */
public final class Screen {

    private Screen() {
    }

    public static Object field(Object owner, Class<?> type, String name) {
        try {
            // getDeclaredField finds only fields declared on type itself, so type must be the
            // declaring class, not a subclass. A wrong name or type fails the test with an
            // AssertionError.
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen the view shows: a ReaderView (library and menus), ReaderController (a book), ... */
    public static PageSurface page() {
        return (PageSurface) field(FoliantActivity.reader, PageView.class, "currentPage");
    }

    /** The menu the library screen shows. */
    public static RowGroup menu() {
        // This only works while the library screen shows. With a ReaderController current, the
        // cast throws ClassCastException.
        return ((ReaderView) page()).group;
    }

    /** The message bubble open on the library screen, or null. */
    public static MessageBubble popup() {
        return (MessageBubble) field(page(), ReaderView.class, "popup");
    }

    public static String text(ListRow row) {
        if (row instanceof LabeledItemView) return ((LabeledItemView) row).getTitle();
        if (row instanceof TextRow) return ((TextRow) row).getPrimaryText();
        if (row instanceof LabelRow) return (String) field(row, LabelRow.class, "text");
        // Book rows show the title of their book, not its file name.
        if (row instanceof BookListItemView) return ((Book) field(row, BookListItemView.class, "book")).title;
        return row.getName();
    }

    public static List<String> rows() {
        List<String> texts = new ArrayList<>();
        // menu() is read again for every row, so the list always follows the screen shown now.
        for (int i = 0; i < menu().getRowCount(); i++) texts.add(text(menu().getRow(i)));
        return texts;
    }

    /** The menu row with that text; captions (LabelRow) are left out. */
    public static ListRow row(String text) {
        for (int i = 0; i < menu().getRowCount(); i++) {
            ListRow row = menu().getRow(i);
            // Captions are skipped so that a caption with the same text is never tapped. With
            // duplicate texts, the first row wins.
            if (text.equals(text(row)) && !(row instanceof LabelRow)) return row;
        }
        return null;
    }

    /** Taps the middle of the menu row with that text, where the library screen draws it. */
    public static void tapRow(Device device, String text) throws InterruptedException {
        ListRow row = row(text);
        assertNotNull("no row \"" + text + "\" in " + rows(), row);
        // Row tops count from below the title bar. For example, a title bar of 48 and a row top of
        // 96 give 144.
        int top = (Integer) field(page(), ReaderView.class, "titleBarHeight") + row.getTop();
        device.tap(row.getRowWidth() / 2, top + row.getBottom() / 2);
    }

    /** Taps the top (OK, Yes) or the bottom (No) button of the open message bubble. */
    public static void tapPopup(Device device, boolean top) throws InterruptedException {
        Button button = (Button) field(popup(), MessageBubble.class, top ? "topBlock" : "bottomBlock");
        device.tap(button.left + button.getWidth() / 2, button.top + button.getHeight() / 2);
    }


    /** Taps a button of the library screen's bottom bar (0 Library, 1 Add books, 2 Online, 3 Settings, 4 Exit). */
    public static void tapBarButton(Device device, int index) throws InterruptedException {
        Button button = (Button) ((ReaderView) page()).items.get(index);
        device.tap(button.left + button.getWidth() / 2, button.top + button.getHeight() / 2);
    }


    /** Types the text into the input dialog the program shows and presses its Ok. */
    public static void enterText(Device device, String text) throws InterruptedException {
        // The test fails here when no dialog with a text field is showing.
        assertTrue("no input dialog open", device.type(text));
    }

    /** The title of the message bubble open on the library screen. */
    public static String popupTitle() {
        return (String) field(popup(), MessageBubble.class, "title");
    }

    /** Adds the storage's whole top folder (Add books, Add folder), waits for the parsing, shows the Library. */
    public static void addAllBooks(Device device) throws InterruptedException {
        device.key(KeyEvent.KEYCODE_MENU);
        tapBarButton(device, 1);
        tapRow(device, "Add folder");
        waitForParsing(device);
        tapBarButton(device, 0);
    }

    /** Lets the program run until no book of the library waits for the parser (10 s at most). */
    public static void waitForParsing(Device device) throws InterruptedException {
        // This allows 100 rounds of settle(100), so 10 s at most. A library still parsing after
        // that is left as it is, without a failure.
        for (int i = 0; i < 100 && !parsed(); i++) device.settle(100);
    }

    private static boolean parsed() {
        // A book with status 0 keeps the wait going. An empty library counts as parsed.
        for (Object book : BookLibrary.instance.getBooks()) if (((Book) book).getStatus() == 0) return false;
        return true;
    }
}
