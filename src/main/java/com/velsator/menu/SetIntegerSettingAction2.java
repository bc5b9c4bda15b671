/*
 * Action that stores the list's first selected integer as the imageQuality setting, saves through
 * BookSettingsFactory and then runs the action passed in as callback. The selection is cast to
 * Integer, so a value of another type throws ClassCastException before the save.
 */
package com.velsator.menu;

import java.io.IOException;

import org.json.JSONException;

import com.velsator.epub.EpubException;
import com.velsator.events.Action;
import com.velsator.events.ItemList;
import com.velsator.library.SettingsHolder;

final class SetIntegerSettingAction2 implements Action {
	private BookSettingsFactory owner;
	private final ItemList item;
	private final Action next;

	SetIntegerSettingAction2(BookSettingsFactory owner, ItemList item, Action callback) {
		this.owner = owner;
		this.item = item;
		this.next = callback;
	}

	@Override
	public final void run() throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {
		SettingsHolder.INSTANCE.getSettings().imageQuality = (Integer) this.item.getFirstSelected();
		BookSettingsFactory.saveSettings();
		next.run();
	}
}
