/*
 * Takes the selected integer from a list, stores it as the profile's light value and saves the
 * profile. The value is applied at once only when the profile is active. The page is then replaced
 * by a rebuilt light control menu.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.events.ItemList;
import com.velsator.library.FontSizeApplier;
import com.velsator.library.StyleManager;
import com.velsator.model.Profile;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class SetPageNumberAction
implements Action {
    private ProfileMenus presenter;
    private final ItemList supplier;
    private final Profile profile;
    private final ReaderView screen;
    private final Action listener;

    SetPageNumberAction(ProfileMenus presenter, ItemList supplier, Profile profile, ReaderView screen, Action listener) {
        this.presenter = presenter;
        this.supplier = supplier;
        this.profile = profile;
        this.screen = screen;
        this.listener = listener;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // The cast unboxes the first selected item, so the list must hold Integer values and have
        // a selection; a null or non-Integer item throws here, before anything is saved.
        int number = (Integer)this.supplier.getFirstSelected();
        this.profile.light = number;
        StyleManager.INSTANCE.saveProfile(this.profile);
        // An inactive profile only stores the value.
        if (this.profile.active) {
            FontSizeApplier.apply(number);
        }
        // The menu is built from the saved profile, so it shows the new value.
        this.screen.returnToGroup(ProfileMenus.buildLightControlMenu(this.presenter, this.screen, this.listener, this.profile));
    }
}
