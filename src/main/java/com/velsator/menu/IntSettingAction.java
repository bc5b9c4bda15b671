package com.velsator.menu;

import java.io.IOException;

import org.json.JSONException;

import com.velsator.epub.EpubException;
import com.velsator.events.Action;
import com.velsator.events.ItemList;
import com.velsator.library.StyleManager;
import com.velsator.model.BookStyle;

/**
 * Sets the paragraph alignment from the list's first selected entry, saves it, then continues with
 * onDone.
 */
final class IntSettingAction implements Action {

    private final ItemList valueSource;
    private final BookStyle settingsStore;
    private final Action onDone;

    IntSettingAction(ProfileMenus owner, BookStyle bookStyle, ItemList itemList, Action action) {
        this.owner = owner;
        this.settingsStore = bookStyle;
        this.valueSource = itemList;
        this.onDone = action;
    }


    /**
     * The list items must be Integer objects; any other type fails this cast with a
     * ClassCastException.
     */
    public final void run() throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {
        settingsStore.getParagraph().setAlignment(((Integer) valueSource.getFirstSelected()).intValue());
        StyleManager.saveStyle(settingsStore);
        // onDone runs only after the save, so the next screen sees the updated alignment.
        onDone.run();
    }

    private ProfileMenus owner;
}
