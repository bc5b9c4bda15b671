package com.velsator.menu;

import com.velsator.config.GraphicsUtils;
import com.velsator.events.Action;
import com.velsator.events.InputField;
import com.velsator.library.StyleManager;
import com.velsator.model.BookStyle;
import com.velsator.model.Profile;
import com.velsator.reader.ReaderView;

import java.io.IOException;

/**
 * Applies the margin typed into the input field, saves the style and redraws the profile page.
 */
final class MarginSettingAction implements Action {

    private final BookStyle settingsStore;
    private final ReaderView catalogScreen;
    private final Action onDone;
    private final InputField settingsHolder;
    private final Profile callbackTarget;

    MarginSettingAction(ProfileMenus owner, InputField settingsHolder, BookStyle settingsStore, ReaderView catalogScreen, Action onDone, Profile callbackTarget) {
        this.owner = owner;
        this.settingsHolder = settingsHolder;
        this.settingsStore = settingsStore;
        this.catalogScreen = catalogScreen;
        this.onDone = onDone;
        this.callbackTarget = callbackTarget;
    }

    /**
     * Clamping, for example "55" to 40 or "-3" to 0, keeps the stored margin within 0 to 40.
     */
    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        int value = GraphicsUtils.parseClamped(settingsHolder.getText(), 0, 40);
        settingsStore.getParagraph().setPaddingLeft(value);
        // Writing the clamped value back shows the user what was actually applied.
        settingsHolder.setText(new StringBuilder(String.valueOf(value)).toString());

        // The style must be saved before the page is rebuilt so the new page reads the stored
        // margin.
        StyleManager.saveStyle(settingsStore);
        catalogScreen.updateGroup(ProfileMenus.buildStyleMenu(owner, catalogScreen, onDone, settingsStore, callbackTarget));
    }

    private ProfileMenus owner;
}
