package com.velsator.menu;

import java.io.IOException;

import com.velsator.events.Action;
import com.velsator.events.ItemList;
import com.velsator.core.FontManager;
import com.velsator.library.StyleManager;
import com.velsator.model.BookStyle;
import com.velsator.model.Profile;
import com.velsator.model.TextStyle;
import com.velsator.reader.ReaderView;

/**
 * Replaces the style's font with one parsed from the selected path, then saves the profile and
 * reopens its page.
 */
final class ImportBookAction implements Action {

    private final ItemList fontList;
    private final BookStyle style;
    private final Profile profile;
    private final ReaderView screen;
    private final Action onDone;

    ImportBookAction(ProfileMenus owner, ItemList pathHolder, BookStyle settingsStore, Profile importCallback, ReaderView navigator, Action onDone) {
        this.owner = owner;
        this.fontList = pathHolder;
        this.style = settingsStore;
        this.profile = importCallback;
        this.screen = navigator;
        this.onDone = onDone;
    }


    /**
     * The first selected list item must be a String path; any other type fails the cast.
     */
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        TextStyle book = FontManager.INSTANCE.getFont((String) fontList.getFirstSelected());
        // Copying the found font keeps the stored font separate from the one the font list holds;
        // the old font's size, colour and flags are carried over, so only the face changes.
        TextStyle clone = new TextStyle(book);
        TextStyle.copyFrom(clone, style.getFont());

        style.setFont(clone);
        // The whole profile is saved, not just this style, so the new font persists with it.
        StyleManager.INSTANCE.saveProfile(profile);
        // Restoring instead of prepending replaces the current screen with the rebuilt profile
        // page.
        screen.returnToGroup(ProfileMenus.buildStyleMenu(owner, screen, onDone, style,
                profile));
    }

    private ProfileMenus owner;
}
