package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.events.ItemList;
import com.velsator.library.SettingsHolder;

final class SetThemeAction implements Action {
	private SettingsMenuBuilder owner;
	private final ItemList item;

	SetThemeAction(SettingsMenuBuilder owner, ItemList item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() throws IllegalAccessException, InstantiationException {
		// The selection must be an Integer; unboxing a null selection throws NullPointerException.
		int theme = (Integer) this.item.getFirstSelected();
		SettingsHolder.INSTANCE.getSettings().rotateBook = theme;
		// The orientation is saved at once, but this action does not apply it to the view.
		SettingsMenuBuilder.saveSettings();
	}
}
