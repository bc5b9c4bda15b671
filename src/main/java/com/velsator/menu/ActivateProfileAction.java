/*
 * Action that makes one profile the active one through the shared StyleManager and then runs a
 * follow-up action.
 */
package com.velsator.menu;

import com.velsator.library.StyleManager;
import com.velsator.epub.EpubException;
import com.velsator.model.Profile;
import com.velsator.events.Action;

import java.io.IOException;

import org.json.JSONException;

final class ActivateProfileAction implements Action {

    private ProfileMenus owner;
    private final Profile profile;
    private final Action next;

    ActivateProfileAction(ProfileMenus owner, Profile profile, Action next) {
        this.owner = owner;
        this.profile = profile;
        this.next = next;
    }

    @Override
    public void run() throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {
        // Activation comes first, so next runs only after it; if activation throws, next is never
        // run.
        StyleManager.INSTANCE.activateProfile(profile);
        next.run();
    }
}
