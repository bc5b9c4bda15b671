/*
 * Action that asks its BookSettingsFactory for a new settings dialog, built for the stored view
 * and callback, and passes it to returnToGroup, so each run returns to a freshly built settings
 * group.
 */
package com.velsator.menu;

import java.io.IOException;

import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

final class BrowseResultAction implements Action {
	private BookSettingsFactory owner;
	private final ReaderView view;
	private final Action callback;

	BrowseResultAction(BookSettingsFactory owner, ReaderView view, Action callback) {
		this.owner = owner;
		this.view = view;
		this.callback = callback;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
		this.view.returnToGroup(this.owner.createSettingsDialog(this.view, this.callback));
	}
}
