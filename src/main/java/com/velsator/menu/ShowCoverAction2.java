/*
 * Opens a colour picker seeded with the profile's background colour, with a SaveBookmarkAction set
 * to handle the picked colour.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.model.Profile;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class ShowCoverAction2
implements Action {
    private ProfileMenus presenter;
    private final ReaderView screen;
    private final Action listener;
    private final Profile profile;

    ShowCoverAction2(ProfileMenus presenter, ReaderView screen, Action listener, Profile profile) {
        this.presenter = presenter;
        this.screen = screen;
        this.listener = listener;
        this.profile = profile;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        ColorPickerMenu colorMenu = new ColorPickerMenu();
        // The same ColorPickerMenu instance builds the screen and is handed to the handler
        // together with this action and the profile, so the handler works with the picker that
        // produced the choice.
        this.screen.openGroup(colorMenu.buildColorMenu(new SaveBookmarkAction(this, this.profile, colorMenu), this.listener, this.screen, this.profile.backgroundColor));
    }
}
