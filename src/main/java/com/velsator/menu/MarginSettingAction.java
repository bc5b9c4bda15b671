/*
 * Applies a left padding typed into an input field to a book style's paragraph settings, saves the
 * style and rebuilds the style menu. run parses the text with bounds 0 and 40, stores the number
 * as the left padding, shows it back in the field, saves, then updates the screen.
 */
package com.velsator.menu;

import com.velsator.config.GraphicsUtils;
import com.velsator.events.Action;
import com.velsator.events.InputField;
import com.velsator.library.StyleManager;
import com.velsator.model.BookStyle;
import com.velsator.model.Profile;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class MarginSettingAction implements Action {

    private final BookStyle style;
    private final ReaderView screen;
    private final Action onDone;
    private final InputField input;
    private final Profile profile;

    MarginSettingAction(ProfileMenus owner, InputField settingsHolder, BookStyle settingsStore, ReaderView catalogScreen, Action onDone, Profile callbackTarget) {
        this.owner = owner;
        this.input = settingsHolder;
        this.style = settingsStore;
        this.screen = catalogScreen;
        this.onDone = onDone;
        this.profile = callbackTarget;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        int value = GraphicsUtils.parseClamped(input.getText(), 0, 40);
        style.getParagraph().setPaddingLeft(value);
        // The field is overwritten with the parsed number so it shows the value that was stored,
        // not the raw text.
        input.setText(String.valueOf(value));

        StyleManager.saveStyle(style);
        // The style menu is rebuilt after the save so it is built from the style with the new
        // padding.
        screen.updateGroup(ProfileMenus.buildStyleMenu(owner, screen, onDone, style, profile));
    }

    private ProfileMenus owner;
}
