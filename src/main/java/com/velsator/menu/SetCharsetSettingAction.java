/*
 * Action that stores the list's first selected item as the fileEncoding setting, saves the
 * settings through BookSettingsFactory and then runs the next action.
 */
package com.velsator.menu;

import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONException;

import com.velsator.epub.EpubException;
import com.velsator.events.Action;
import com.velsator.events.ItemList;
import com.velsator.library.SettingsHolder;

final class SetCharsetSettingAction implements Action {
	private BookSettingsFactory owner;
	private final ItemList item;
	private final Action next;

	SetCharsetSettingAction(BookSettingsFactory owner, ItemList item, Action next) {
		this.owner = owner;
		this.item = item;
		this.next = next;
	}

	@Override
	public final void run() throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {
		// The selection is cast to Charset, so any other type throws ClassCastException before
		// anything is saved; if saving throws, next does not run.
		SettingsHolder.INSTANCE.getSettings().fileEncoding = (Charset) this.item.getFirstSelected();
		BookSettingsFactory.saveSettings();
		next.run();
	}
}
