/*
 * Applies a font size typed into an input field to a book style, saves it and rebuilds the style
 * menu on the reader screen. run parses the text with bounds 10 and 100, puts that number back in
 * the field, sets it as the font size, saves, then refreshes the screen.
 */
package com.velsator.menu;

import java.io.IOException;

import com.velsator.config.GraphicsUtils;
import com.velsator.events.Action;
import com.velsator.events.InputField;
import com.velsator.library.StyleManager;
import com.velsator.model.BookStyle;
import com.velsator.model.Profile;
import com.velsator.reader.ReaderView;

final class FontSizeSettingAction implements Action {

    private final BookStyle style;
    private final InputField input;
    private final ReaderView screen;
    private final Action onDone;
    private final Profile profile;

    FontSizeSettingAction(ProfileMenus owner, InputField settingsHolder, BookStyle settingsStore, ReaderView catalogScreen, Action onDone, Profile callbackTarget) {
        this.owner = owner;
        this.input = settingsHolder;
        this.style = settingsStore;
        this.screen = catalogScreen;
        this.onDone = onDone;
        this.profile = callbackTarget;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        int value = GraphicsUtils.parseClamped(input.getText(), 10, 100);
        // Writing the parsed number back makes the field show the value that was stored instead of
        // the raw text typed.
        input.setText(String.valueOf(value));

        style.getFont().setSize(value);
        StyleManager.saveStyle(style);

        // The menu is rebuilt only after the save, so it is built from the style that now holds
        // the new size.
        screen.updateGroup(ProfileMenus.buildStyleMenu(owner, screen, onDone, style, profile));
    }

    private ProfileMenus owner;
}
