/*
 * Sets the bold flag of a book style's font from a checkbox and saves the style through
 * StyleManager each time it runs.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.events.CheckBox;
import com.velsator.library.StyleManager;
import com.velsator.model.BookStyle;

final class ChoiceSettingAction implements Action {

    private final CheckBox valueSource;
    private final BookStyle settingsStore;

    ChoiceSettingAction(ProfileMenus owner, BookStyle bookStyle, CheckBox checkBox) {
        this.owner = owner;
        this.settingsStore = bookStyle;
        this.valueSource = checkBox;
    }


    public final void run() {
        // The checkbox is read when run is called, not when the action is built, so the saved flag
        // follows the box's state at that moment.
        settingsStore.getFont().setBold(valueSource.isChecked());
        StyleManager.saveStyle(settingsStore);
    }

    private ProfileMenus owner;
}
