/*
 * Copies a stored profile under the name typed into a row's field, then runs the supplied listener
 * and steps the screen back. CopyProfileMenu builds one per listed profile and hands it that row's
 * own field.
 */
package com.velsator.menu;

import com.velsator.epub.EpubException;
import com.velsator.events.Action;
import com.velsator.events.InputField;
import com.velsator.library.StyleManager;
import com.velsator.model.Profile;
import com.velsator.reader.ReaderView;

import java.io.IOException;

import org.json.JSONException;

final class ApplyProfileAction
implements Action {
    private ProfileMenus presenter;
    private final Profile profile;
    private final InputField item;
    private final Action listener;
    private final ReaderView screen;

    ApplyProfileAction(ProfileMenus presenter, Profile profile, InputField item, Action listener, ReaderView screen) {
        this.presenter = presenter;
        this.profile = profile;
        this.item = item;
        this.listener = listener;
        this.screen = screen;
    }

    @Override
    public final void run() throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {
        // The field is read when the action runs, not when it is built, so an edited name is used;
        // if copyProfile throws, neither the listener nor onBack runs.
        StyleManager.INSTANCE.copyProfile(this.profile, this.item.getText());
        // The listener rebuilds the new-profile menu; onBack then leaves it through that menu's back action.
        this.listener.run();
        this.screen.onBack();
    }
}
