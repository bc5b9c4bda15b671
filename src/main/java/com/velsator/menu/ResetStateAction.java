/*
 * Resets the stored profiles first and the settings holder second.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.library.SettingsHolder;
import com.velsator.library.StyleManager;

final class ResetStateAction
implements Action {
    private RollbackSettingsAction owner;

    ResetStateAction(RollbackSettingsAction sync) {
        this.owner = sync;
    }

    @Override
    public final void run() {
        // An unchecked exception here would stop the method before the settings are reset.
        StyleManager.INSTANCE.resetProfiles();
        SettingsHolder.INSTANCE.reset();
    }
}
