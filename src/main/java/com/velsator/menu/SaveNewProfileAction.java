/*
 * Creates a profile named after a field's current text, stores it, then runs the supplied
 * follow-up action.
 */
package com.velsator.menu;

import com.velsator.epub.EpubException;
import com.velsator.events.Action;
import com.velsator.events.InputField;
import com.velsator.library.StyleManager;
import com.velsator.model.Profile;

import java.io.IOException;

import org.json.JSONException;

final class SaveNewProfileAction
implements Action {
    private ProfileMenus presenter;
    private final InputField item;
    private final Action listener;

    SaveNewProfileAction(ProfileMenus presenter, InputField item, Action listener) {
        this.presenter = presenter;
        this.item = item;
        this.listener = listener;
    }

    @Override
    public final void run() throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {
        // Only the name is set; every other profile field keeps whatever the Profile constructor
        // gives it.
        Profile profile = new Profile();
        profile.name = this.item.getText();
        StyleManager.INSTANCE.saveProfile(profile);
        // Runs only after saveProfile returns, so the follow-up comes after the new profile is
        // stored.
        this.listener.run();
    }
}
