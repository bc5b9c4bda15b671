/*
 * Action run when deleting a profile has been confirmed: it deletes the profile through the shared
 * StyleManager, then runs the follow-up action.
 */
package com.velsator.menu;

import com.velsator.library.StyleManager;
import com.velsator.epub.EpubException;
import com.velsator.model.Profile;
import com.velsator.events.Action;

import java.io.IOException;

import org.json.JSONException;

final class DeleteProfileConfirm implements Action {

    private DeleteProfileDialog owner;
    private final Profile profile;
    private final Action next;

    DeleteProfileConfirm(DeleteProfileDialog owner, Profile profile, Action next) {
        this.owner = owner;
        this.profile = profile;
        this.next = next;
    }

    @Override
    public void run() throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {
        // Deleting before next means the follow-up runs only once the profile is gone; an
        // exception thrown by the deletion skips it.
        StyleManager.INSTANCE.deleteProfile(profile);
        next.run();
    }
}
