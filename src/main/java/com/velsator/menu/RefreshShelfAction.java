/*
 * An Action that copies the colour held by a ColorPickerMenu into the given BookStyle's font and
 * saves the style through StyleManager.saveStyle.
 */
package com.velsator.menu;

import com.velsator.model.BookStyle;
import com.velsator.events.Action;
import com.velsator.library.StyleManager;

final class RefreshShelfAction implements Action {
    RefreshShelfAction(OpenCatalogAction parent, BookStyle spec,
                       ColorPickerMenu colorMenu) {
        this.parent = parent;
        this.style = spec;
        this.picker = colorMenu;
    }

    private OpenCatalogAction parent;

    private final BookStyle style;

    private final ColorPickerMenu picker;

    @Override
    public final void run() {
        // The picker is read when the action runs, so its colour must already be set by then.
        style.getFont().setColor(picker.getSelectedColor());
        StyleManager.saveStyle(style);
    }
}
