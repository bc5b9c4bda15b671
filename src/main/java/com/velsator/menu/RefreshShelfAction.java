package com.velsator.menu;

import com.velsator.model.BookStyle;
import com.velsator.events.Action;
import com.velsator.library.StyleManager;

/**
 * Applies the colour chosen in the colour menu to the style's font and persists the style.
 */
final class RefreshShelfAction implements Action {
    RefreshShelfAction(OpenCatalogAction parent, BookStyle spec,
                       ColorPickerMenu colorMenu) {
        this.parent = parent;
        this.shelf = spec;
        this.book = colorMenu;
    }

    private OpenCatalogAction parent;

    private final BookStyle shelf;

    private final ColorPickerMenu book;

    @Override
    public final void run() {
        shelf.getFont().setColor(book.getSelectedColor());
        StyleManager.saveStyle(shelf);
    }
}
