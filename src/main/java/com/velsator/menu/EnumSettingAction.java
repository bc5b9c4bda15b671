/*
 * Sets the strike-through flag of a book style's font from a checkbox and saves the style through
 * StyleManager each time it runs.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.events.CheckBox;
import com.velsator.library.StyleManager;
import com.velsator.model.BookStyle;

final class EnumSettingAction implements Action {

    private final CheckBox valueSource;
    private final BookStyle settingsStore;


    EnumSettingAction(ProfileMenus owner, BookStyle bookStyle, CheckBox checkBox) {
        this.owner = owner;
        this.settingsStore = bookStyle;
        this.valueSource = checkBox;
    }

    public final void run() {
        // The checkbox is read at run time rather than at construction, so each run stores the
        // box's current state.
        settingsStore.getFont().setStrike(valueSource.isChecked());
        StyleManager.saveStyle(settingsStore);
    }

    private ProfileMenus owner;
}
