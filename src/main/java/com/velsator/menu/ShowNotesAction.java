/*
 * Rebuilds the book styles menu for a profile when run, so the page swapped in shows the profile's
 * current state.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.model.Profile;
import com.velsator.reader.ReaderView;

import java.io.IOException;

/**
 * Replaces the current page with the profile's book styles.
 */
final class ShowNotesAction
implements Action {
    private ProfileMenus presenter;
    private final ReaderView screen;
    private final Action listener;
    private final Profile profile;

    /**
     * Only references are stored, so the menu built later reflects changes made to the profile
     * after this action was created.
     */
    ShowNotesAction(ProfileMenus presenter, ReaderView screen, Action listener, Profile profile) {
        this.presenter = presenter;
        this.screen = screen;
        this.listener = listener;
        this.profile = profile;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // This is the returnToGroup counterpart of ShowTocAction.
        this.screen.returnToGroup(ProfileMenus.buildBookStylesMenu(this.presenter, this.screen, this.listener, this.profile));
    }
}
