/*
 * Action that takes the first selected integer from a list, stores it in the rotateMenu setting,
 * saves the settings and then passes the same value to BrightnessController.setMode.
 */
package com.velsator.menu;

import java.io.IOException;

import com.velsator.events.Action;
import com.velsator.events.ItemList;
import com.velsator.library.BrightnessController;
import com.velsator.library.SettingsHolder;

final class SetFontSizeAction implements Action {
	private SettingsMenuBuilder owner;
	private final ItemList item;

	SetFontSizeAction(SettingsMenuBuilder owner, ItemList item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
		// Unboxing the Integer means a null selection throws NullPointerException before any
		// setting changes.
		int brightnessMode = (Integer) this.item.getFirstSelected();
		SettingsHolder.INSTANCE.getSettings().rotateMenu = brightnessMode;
		SettingsMenuBuilder.saveSettings();
		BrightnessController.setMode(brightnessMode);
	}
}
