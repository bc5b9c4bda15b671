/*
 * Sets the italic flag of a book style's font from a checkbox and saves the style through
 * StyleManager each time it runs.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.events.CheckBox;
import com.velsator.library.StyleManager;
import com.velsator.model.BookStyle;

final class TextSettingAction implements Action {

    private final BookStyle settingsStore;
    private final CheckBox settingsValue;

    TextSettingAction(ProfileMenus owner, BookStyle bookStyle, CheckBox checkBox) {
        this.owner = owner;
        this.settingsStore = bookStyle;
        this.settingsValue = checkBox;
    }

    public final void run() {
        // The checkbox is read at run time, not stored as a value at construction, so each run
        // saves the box's current state.
        settingsStore.getFont().setItalic(settingsValue.isChecked());
        StyleManager.saveStyle(settingsStore);
    }

    private ProfileMenus owner;


}
