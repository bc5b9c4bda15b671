package com.velsator.menu;

import java.io.IOException;

import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

final class BrowseResultAction2 implements Action {
	private SettingsMenuBuilder owner;
	private final ReaderView view;
	private final Action callback;

	BrowseResultAction2(SettingsMenuBuilder owner, ReaderView view, Action callback) {
		this.owner = owner;
		this.view = view;
		this.callback = callback;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
		// Rebuilds the submenu and hands it to returnToGroup, unlike BrowseZipAction, which opens it
		// with openGroup.
		this.view.returnToGroup(SettingsMenuBuilder.buildOrientationMenu(this.owner, this.view, this.callback));
	}
}
