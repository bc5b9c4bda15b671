/*
 * Opens a colour picker menu for the font colour of a book style on the reader screen when run.
 * Each run makes a new ColorPickerMenu and passes the font's current colour and onDone into
 * buildColorMenu.
 */
package com.velsator.menu;

import java.io.IOException;

import com.velsator.events.Action;
import com.velsator.model.BookStyle;
import com.velsator.reader.ReaderView;

final class OpenCatalogAction implements Action {

    private final ReaderView navigator;
    private final BookStyle settingsStore;
    private final Action onDone;

    OpenCatalogAction(ProfileMenus owner, ReaderView navigator, Action onDone, BookStyle settingsStore) {
        this.owner = owner;
        this.navigator = navigator;
        this.onDone = onDone;
        this.settingsStore = settingsStore;
    }

    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        ColorPickerMenu colorPicker = new ColorPickerMenu();
        // RefreshShelfAction is given this action, the style and the same picker instance that
        // builds the menu opened here.
        navigator.openGroup(colorPicker.buildColorMenu(new RefreshShelfAction(this, settingsStore, colorPicker),
            onDone, navigator,
            settingsStore.getFont().getColor()));
    }

    private ProfileMenus owner;
}
