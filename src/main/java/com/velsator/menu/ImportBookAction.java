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

    private final ItemList pathHolder;
    private final BookStyle settingsStore;
    private final Profile importCallback;
    private final ReaderView navigator;
    private final Action onDone;

    ImportBookAction(ProfileMenus owner, ItemList pathHolder, BookStyle settingsStore, Profile importCallback, ReaderView navigator, Action onDone) {
        this.owner = owner;
        this.pathHolder = pathHolder;
        this.settingsStore = settingsStore;
        this.importCallback = importCallback;
        this.navigator = navigator;
        this.onDone = onDone;
    }


    /**
     * The first selected list item must be a String path; any other type fails the cast.
     */
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        TextStyle book = FontManager.INSTANCE.getFont((String) pathHolder.getFirstSelected());
        // Copying the found font keeps the stored font separate from the one the font list holds;
        // the old font's size, colour and flags are carried over, so only the face changes.
        TextStyle clone = new TextStyle(book);
        TextStyle.copyFrom(clone, settingsStore.getFont());

        settingsStore.setFont(clone);
        // The whole profile is saved, not just this style, so the new font persists with it.
        StyleManager.INSTANCE.saveProfile(importCallback);
        // Restoring instead of prepending replaces the current screen with the rebuilt profile
        // page.
        navigator.returnToGroup(ProfileMenus.buildStyleMenu(owner, navigator, onDone, settingsStore,
                importCallback));
    }

    private ProfileMenus owner;
}
