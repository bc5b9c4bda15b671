/*
 * Tests the Settings screen reached from the bottom bar: the download folder picker, orientations,
 * roll back, book settings, About and Exit. Changes made through rows are checked against the
 * Settings2 record read back from the database, so each check shows that the value was saved and
 * not only shown. openSettings is shared with ProfilesMenuTest.
 */
package com.velsator.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.KeyEvent;

import com.velsator.FoliantActivity;
import com.velsator.library.BookFinalizer;
import com.velsator.library.BrightnessController;
import com.velsator.library.SettingsHolder;
import com.velsator.library.StyleManager;
import com.velsator.model.Settings2;
import com.velsator.reader.Screen;
import com.velsator.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SettingsMenuTest {

    /** Starts the program and opens the Settings screen from the bottom bar, then closes the bar. */
    static Device openSettings() throws Exception {
        Device device = Device.start(new File("stubs/books"));
        device.key(KeyEvent.KEYCODE_MENU);
        // Index 3 is the bar button that opens Settings.
        Screen.tapBarButton(device, 3);
        device.key(KeyEvent.KEYCODE_MENU);
        return device;
    }

    /** The settings as the next start reads them from the database. */
    private static Settings2 stored() throws Exception {
        // Reads the first stored Settings2 record, expecting the database to keep one settings
        // record.
        return BookFinalizer.loadAll(new Settings2()).get(0);
    }

    @Test
    public void downloadFolderIsChosenInTheFolderPicker() throws Exception {
        Device device = openSettings();
        File books = new File(Environment.getExternalStorageDirectory(), "Downloads");
        books.mkdir();
        Screen.tapRow(device, "Common settings");
        Screen.tapRow(device, "Download folder");
        Screen.tapRow(device, "Downloads");
        // Downloads is opened in the picker and then chosen with Use this folder.
        Screen.tapRow(device, "Use this folder");
        // The stored value is the folder's full path under external storage.
        assertEquals(books.getPath(), stored().downloadFolder);
        assertEquals("Common settings", Screen.menu().getTitle());
    }

    @Test
    public void orientationOfBookAndMenus() throws Exception {
        Device device = openSettings();
        Screen.tapRow(device, "Common settings");
        Screen.tapRow(device, "Display orientation");
        Screen.tapRow(device, "Orientation when reading");
        Screen.tapRow(device, "180°");
        device.key(KeyEvent.KEYCODE_BACK);
        assertEquals(180, stored().rotateBook);
        // Setting the reading orientation leaves BrightnessController.getMode at 0. After the menu
        // orientation is set to 90, getMode returns 90.
        assertEquals(0, BrightnessController.getMode());
        Screen.tapRow(device, "Orientation of the menus");
        Screen.tapRow(device, "90°");
        assertEquals(90, stored().rotateMenu);
        assertEquals(90, BrightnessController.getMode());
    }

    @Test
    public void rollbackRestoresDefaultsAfterConfirmation() throws Exception {
        Device device = openSettings();
        Settings2 settings = SettingsHolder.INSTANCE.getSettings();
        settings.scrollMode = 1;
        settings.downloadFolder = "/sdcard/x";
        SettingsHolder.INSTANCE.save();
        // Non-default values and an extra profile are saved first, so roll back has something to
        // undo.
        StyleManager.INSTANCE.copyProfile(StyleManager.INSTANCE.getProfiles().get(0), "Copy");
        Screen.tapRow(device, "Common settings");
        Screen.tapRow(device, "Roll back settings");
        // Declining keeps the saved scrollMode of 1.
        Screen.tapPopup(device, false);
        assertEquals(1, stored().scrollMode);
        Screen.tapRow(device, "Roll back settings");
        Screen.tapPopup(device, true);
        // Confirming restores scrollMode 2 and an empty download folder, and leaves two profiles,
        // so the Copy profile is gone.
        assertEquals(2, SettingsHolder.INSTANCE.getSettings().scrollMode);
        assertEquals("", SettingsHolder.INSTANCE.getSettings().downloadFolder);
        assertEquals(2, StyleManager.INSTANCE.getProfiles().size());
    }

    @Test
    public void bookSettings() throws Exception {
        Device device = openSettings();
        Screen.tapRow(device, "Book settings");
        Screen.tapRow(device, "Scroll mode");
        Screen.tapRow(device, "Continuous scroll");
        // Hyphenate words is a toggle: one tap turns it off.
        Screen.tapRow(device, "Hyphenate words");
        Screen.tapRow(device, "Image quality");
        Screen.tapRow(device, "No images");
        Screen.tapRow(device, "Default file encoding");
        Screen.tapRow(device, "CESU-8");
        Settings2 stored = stored();
        assertEquals(1, stored.scrollMode);
        assertFalse(stored.hyphenation);
        // No images is stored as image quality 2.
        assertEquals(2, stored.imageQuality);
        // The chosen encoding name is stored as a Charset.
        assertEquals(Charset.forName("CESU-8"), stored.fileEncoding);
        assertEquals("Book settings", Screen.menu().getTitle());
    }

    @Test
    public void aboutShowsItsBubble() throws Exception {
        Device device = openSettings();
        Screen.tapRow(device, "About");
        assertNotNull(Screen.popup());
        Screen.tapPopup(device, true);
        assertNull(Screen.popup());
    }

    @Test
    public void exitFinishesTheActivityOnYes() throws Exception {
        Device device = Device.start(new File("stubs/books"));
        device.key(KeyEvent.KEYCODE_MENU);
        Screen.tapBarButton(device, 4);
        // Button 4 is Exit. Answering no leaves the activity running; answering yes finishes it.
        Screen.tapPopup(device, false);
        assertFalse(FoliantActivity.activity.isFinishing());
        Screen.tapBarButton(device, 4);
        Screen.tapPopup(device, true);
        assertTrue(FoliantActivity.activity.isFinishing());
    }
}
