/*
 * Reads a number from a field and limits it to a range. It writes the result as the right padding
 * of a book style's paragraph, saves the style, and redraws the page with that style's menu.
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

final class ShareTextAction
implements Action {
    private ProfileMenus presenter;
    private final InputField item;
    private final BookStyle style;
    private final ReaderView screen;
    private final Action listener;
    private final Profile profile;

    /**
     * The parameter named document is the book style that gets edited.
     */
    ShareTextAction(ProfileMenus presenter, InputField item, BookStyle document, ReaderView screen, Action listener, Profile profile) {
        this.presenter = presenter;
        this.item = item;
        this.style = document;
        this.screen = screen;
        this.listener = listener;
        this.profile = profile;
    }

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        // The bounds 0 and 40 are passed to parseClamped; its result, not the raw text, is what
        // gets stored.
        int size = GraphicsUtils.parseClamped(this.item.getText(), 0, 40);
        this.style.getParagraph().setPaddingRight(size);
        // The field is rewritten with the stored number, so it shows the value actually applied
        // rather than what was typed.
        this.item.setText(String.valueOf(size));
        // The spec is saved before the menu is rebuilt, so the new page reflects the stored
        // padding.
        StyleManager.saveStyle(this.style);
        this.screen.updateGroup(ProfileMenus.buildStyleMenu(this.presenter, this.screen, this.listener, this.style, this.profile));
    }
}
