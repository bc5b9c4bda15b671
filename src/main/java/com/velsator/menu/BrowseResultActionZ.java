package com.velsator.menu;

import java.io.IOException;

import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

final class BrowseResultActionZ implements Action {
	private SettingsMenuBuilder owner;
	private final ReaderView view;
	private final Action callback;

	BrowseResultActionZ(SettingsMenuBuilder owner, ReaderView view, Action callback) {
		this.owner = owner;
		this.view = view;
		this.callback = callback;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
		// Builds a fresh settings menu on every run and hands it to returnToGroup instead of opening
		// it anew.
		this.view.returnToGroup(this.owner.buildSettingsMenu(this.view, this.callback));
	}
}
