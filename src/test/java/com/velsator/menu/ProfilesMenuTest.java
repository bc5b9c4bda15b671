/*
 * Tests the Profiles part of Settings: creating, copying, renaming, choosing a picture for,
 * activating and deleting profiles, and editing a profile's background colour and light. Each test
 * opens Settings through SettingsMenuTest.openSettings. Outcomes are checked both in the listed
 * rows and in the Profile records that stored reads back by name. The stub data starts with the
 * Default and Night profiles.
 */
package com.velsator.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.velsator.FoliantActivity;
import com.velsator.library.BookFinalizer;
import com.velsator.model.Profile;
import com.velsator.reader.Screen;
import com.velsator.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ProfilesMenuTest {

    /** The profiles as the next start reads them from the database, by name. */
    static Profile stored(String name) throws Exception {
        // Scans every stored profile. It returns null when no profile has the name, which the
        // delete test checks.
        for (Profile p : BookFinalizer.loadAll(new Profile())) {
            if (p.name.equals(name)) return p;
        }
        return null;
    }

    @Test
    public void createAndCopyProfiles() throws Exception {
        Device device = SettingsMenuTest.openSettings();
        Screen.tapRow(device, "Profiles");
        Screen.tapRow(device, "Create new profile");
        // New profile is one choice under Create new profile and asks for a name.
        Screen.tapRow(device, "New profile");
        Screen.enterText(device, "Sepia");
        Screen.tapRow(device, "Create new profile");
        Screen.tapRow(device, "Copy profile");
        // Copy profile asks which profile to copy, then asks for the copy's name.
        Screen.tapRow(device, "Night");
        Screen.enterText(device, "Night 2");
        // New profiles are added after the existing ones, in the order they were created.
        assertEquals("[Create new profile, Profiles, Default, Night, Sepia, Night 2]", Screen.rows().toString());
        // Night 2 holds the background colour and the light of 10 it took from Night, while Sepia
        // holds a different background.
        assertEquals(0xFF000000, stored("Night 2").backgroundColor);
        assertEquals(10, stored("Night 2").light);
        assertEquals(-1, stored("Sepia").backgroundColor);
    }

    @Test
    public void renamePictureActivateAndDeleteAProfile() throws Exception {
        Device device = SettingsMenuTest.openSettings();
        Screen.tapRow(device, "Profiles");
        Screen.tapRow(device, "Night");
        Screen.tapRow(device, "Rename");
        Screen.enterText(device, "Dark");
        // Rename updates the open profile menu's title at once.
        assertEquals("Profile: Dark", Screen.menu().getTitle());
        Screen.tapRow(device, "Choose profile picture");
        Screen.tapRow(device, "Heart");
        Screen.tapRow(device, "Activate");
        Profile dark = stored("Dark");
        // The picture labelled Heart is stored under the lowercase name heart.
        assertEquals("heart", dark.imageName);
        assertTrue(dark.active);
        // Activating Dark clears Default's active flag.
        assertFalse(stored("Default").active);
        Screen.tapRow(device, "Dark");
        Screen.tapRow(device, "Delete");
        Screen.tapPopup(device, true);
        assertEquals("[Create new profile, Profiles, Default]", Screen.rows().toString());
        assertNull(stored("Dark"));
        // Deleting the active profile makes Default active again.
        assertTrue(stored("Default").active);
    }

    @Test
    public void backgroundColourFromListAndHexValue() throws Exception {
        Device device = SettingsMenuTest.openSettings();
        Screen.tapRow(device, "Profiles");
        Screen.tapRow(device, "Default");
        Screen.tapRow(device, "Change settings");
        Screen.tapRow(device, "Background colour");
        Screen.tapRow(device, "Dark green");
        assertEquals("Profile settings", Screen.menu().getTitle());
        // Picking a named colour stores its integer value at once and returns to Profile settings.
        assertEquals(-12495591, stored("Default").backgroundColor);
        Screen.tapRow(device, "Background colour");
        Screen.tapRow(device, "Self-defined");
        Screen.enterText(device, "ffeedd99");
        // The typed text ffeedd99 is read as one 32-bit value, 0xFFEEDD99, which is negative as an
        // int.
        assertEquals(0xFFEEDD99, stored("Default").backgroundColor);
    }

    @Test
    public void lightIntensityIsStoredAndApplied() throws Exception {
        Device device = SettingsMenuTest.openSettings();
        Screen.tapRow(device, "Profiles");
        Screen.tapRow(device, "Default");
        Screen.tapRow(device, "Change settings");
        Screen.tapRow(device, "Light control");
        Screen.tapRow(device, "Intensity");
        Screen.tapRow(device, "50%");
        device.key(KeyEvent.KEYCODE_BACK);
        assertEquals(50, stored("Default").light);
        // An intensity of 50 % is stored as 50 and sets the window's screenBrightness to 50 / 100
        // = 0.5.
        assertEquals(0.5f, FoliantActivity.activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void deleteTheActiveDefaultProfileAfterARollback() throws Exception {
        Device device = SettingsMenuTest.openSettings();
        Screen.tapRow(device, "Common settings");
        Screen.tapRow(device, "Roll back settings");
        // Roll back is confirmed first, leaving only the Default and Night profiles.
        Screen.tapPopup(device, true);
        device.key(KeyEvent.KEYCODE_BACK);
        Screen.tapRow(device, "Profiles");
        Screen.tapRow(device, "Default");
        Screen.tapRow(device, "Delete");
        Screen.tapPopup(device, true);
        // With Default gone, Night is the one profile left, and it becomes active.
        assertEquals("[Create new profile, Profiles, Night]", Screen.rows().toString());
        assertTrue(stored("Night").active);
    }
}
