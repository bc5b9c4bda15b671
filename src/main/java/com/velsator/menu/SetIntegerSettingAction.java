/*
 * Action that stores the list's first selected integer as the scrollMode setting, saves the
 * settings and only then runs the next action. The next action therefore sees the saved value, and
 * if saving throws, it does not run.
 */
package com.velsator.menu;

import java.io.IOException;

import org.json.JSONException;

import com.velsator.epub.EpubException;
import com.velsator.events.Action;
import com.velsator.events.ItemList;
import com.velsator.library.SettingsHolder;

final class SetIntegerSettingAction implements Action {
	private BookSettingsFactory owner;
	private final ItemList item;
	private final Action next;

	SetIntegerSettingAction(BookSettingsFactory owner, ItemList item, Action next) {
		this.owner = owner;
		this.item = item;
		this.next = next;
	}

	@Override
	public final void run() throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {
		SettingsHolder.INSTANCE.getSettings().scrollMode = (Integer) item.getFirstSelected();
		BookSettingsFactory.saveSettings();
		this.next.run();
	}
}
