package com.velsator.reader;

import android.view.KeyEvent;

import com.velsator.model.Button;
import com.velsator.radialmenu.ItemBar;
import com.velsator.stubs.Device;

import java.io.File;
import java.util.List;

/** Test side: opens a book the way a user does and taps the reader's own bars. */
public final class Reading {

    static final File BOOKS = new File("stubs/books");

    private Reading() {
    }

    /** Adds the file to the library from Add books and opens it with its book menu's Read row. */
    public static ReaderController open(Device device, String file) throws InterruptedException {
        // The Menu key comes first here, as it does in Screen.addAllBooks, before the bottom bar's
        // Add books button is tapped.
        device.key(KeyEvent.KEYCODE_MENU);
        Screen.tapBarButton(device, 1);
        Screen.tapRow(device, file);
        Screen.tapRow(device, "Add to library");
        Screen.waitForParsing(device);
        Screen.tapBarButton(device, 0);
        Screen.tapRow(device, "All books");
        // The book is found by the first row's own text, because book rows show the book's title
        // (see Screen.text), not the file name.
        Screen.tapRow(device, Screen.rows().get(0));
        Screen.tapRow(device, "Read");
        return (ReaderController) Screen.page();
    }

    /** The buttons of the item bar the Menu key opens in the reader. */
    static List<?> items() {
        ItemBar bar = (ItemBar) Screen.field(Screen.page(), ReaderController.class, "menuBar");
        // menuBar is null until the Menu key opens it, so tapItem then throws
        // NullPointerException.
        return bar == null ? null : (List<?>) Screen.field(bar, ItemBar.class, "items");
    }

    /** Taps button i of the item bar. */
    static void tapItem(Device device, int i) throws InterruptedException {
        Button button = (Button) items().get(i);
        device.tap(button.left + button.getWidth() / 2, button.top + button.getHeight() / 2);
    }
}
