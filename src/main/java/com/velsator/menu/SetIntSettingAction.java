/*
 * Action that copies a checkbox's checked state into the hyphenation setting and saves the
 * settings at once; unlike the list-based setting actions, it runs no follow-up action.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.events.CheckBox;
import com.velsator.library.SettingsHolder;

final class SetIntSettingAction implements Action {
	private BookSettingsFactory owner;
	private final CheckBox value;

	SetIntSettingAction(BookSettingsFactory owner, CheckBox value) {
		this.owner = owner;
		this.value = value;
	}

	@Override
	public final void run() throws IllegalAccessException, InstantiationException {
		SettingsHolder.INSTANCE.getSettings().hyphenation = value.isChecked();
		BookSettingsFactory.saveSettings();
	}
}
