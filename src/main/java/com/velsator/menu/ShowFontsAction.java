/*
 * Builds the light control menu at run time, so it reflects the profile as it is at that moment.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.model.Profile;
import com.velsator.reader.ReaderView;

import java.io.IOException;

/**
 * Opens the profile's light control as a new page.
 */
final class ShowFontsAction
implements Action {
    private ProfileMenus presenter;
    private final ReaderView screen;
    private final Action listener;
    private final Profile profile;

    ShowFontsAction(ProfileMenus presenter, ReaderView screen, Action listener, Profile profile) {
        this.presenter = presenter;
        this.screen = screen;
        this.listener = listener;
        this.profile = profile;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // SetPageNumberAction later rebuilds this same menu with returnToGroup after a value is
        // saved.
        this.screen.openGroup(ProfileMenus.buildLightControlMenu(this.presenter, this.screen, this.listener, this.profile));
    }
}
