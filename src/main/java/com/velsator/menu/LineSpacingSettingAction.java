/*
 * Applies a line spacing typed into an input field to a book style's paragraph settings, saves the
 * style and rebuilds the style menu. run parses the text with bounds 0 and 40, stores the number
 * as the line spacing, shows it back in the field, saves, then updates the screen.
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

final class LineSpacingSettingAction implements Action {

    private final BookStyle style;
    private final ReaderView screen;
    private final Action onDone;
    private final InputField input;
    private final Profile profile;

    LineSpacingSettingAction(ProfileMenus owner, InputField settingsHolder, BookStyle settingsStore, ReaderView catalogScreen, Action onDone, Profile callbackTarget) {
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
        style.getParagraph().setLineSpacing(value);
        // Putting the parsed number back in the field lets the user see the value actually stored
        // rather than the raw input.
        input.setText(String.valueOf(value));

        StyleManager.saveStyle(style);
        // Rebuilding after saving means the new menu is built from the style with the updated
        // spacing.
        screen.updateGroup(ProfileMenus.buildStyleMenu(owner, screen, onDone, style, profile));
    }

    private ProfileMenus owner;
}
