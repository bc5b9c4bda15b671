/*
 * Renames an existing profile to a field's text, saves it, and redraws the current page with that
 * profile's actions menu.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.events.InputField;
import com.velsator.library.StyleManager;
import com.velsator.model.Profile;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class SaveProfileAction
implements Action {
    private ProfileMenus presenter;
    private final Profile profile;
    private final InputField item;
    private final ReaderView screen;
    private final Action listener;

    SaveProfileAction(ProfileMenus presenter, Profile profile, InputField item, ReaderView screen, Action listener) {
        this.presenter = presenter;
        this.profile = profile;
        this.item = item;
        this.screen = screen;
        this.listener = listener;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // The profile object is changed in place before saving, so any other holder of the same
        // reference sees the new name even if saving fails.
        this.profile.name = this.item.getText();
        StyleManager.INSTANCE.saveProfile(this.profile);
        // The menu is rebuilt after the save, so it shows the stored name; the listener is passed
        // into the rebuilt menu, not run.
        this.screen.updateGroup(ProfileMenus.buildProfileActionsMenu(this.presenter, this.screen, this.listener, this.profile));
    }
}
