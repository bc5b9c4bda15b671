/*
 * Action that builds the orientation submenu through the static
 * SettingsMenuBuilder.buildOrientationMenu, passing its owner, view and callback. A new group is
 * built on every run; nothing is kept between runs.
 */
package com.velsator.menu;

import java.io.IOException;

import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

final class BrowseZipAction implements Action {
	private SettingsMenuBuilder owner;
	private final ReaderView view;
	private final Action callback;

	BrowseZipAction(SettingsMenuBuilder owner, ReaderView view, Action callback) {
		this.owner = owner;
		this.view = view;
		this.callback = callback;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
		// Opens the submenu as a new screen; BrowseResultAction2 restores the same submenu instead.
		this.view.openGroup(SettingsMenuBuilder.buildOrientationMenu(this.owner, this.view, this.callback));
	}
}
