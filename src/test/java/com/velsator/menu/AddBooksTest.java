package com.velsator.menu;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import com.velsator.library.BookLibrary;
import com.velsator.reader.Screen;
import com.velsator.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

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
        device.settle(1500);
        assertEquals(1, BookLibrary.instance.getBooks().size());
        Screen.tapBarButton(device, 0);
        Screen.tapRow(device, "All books");
        assertEquals("[The Lighthouse Keeper]", Screen.rows().toString());
    }
}
