/*
 * Action that empties the book library through BookLibrary.instance.clearAll, then replaces the
 * current group with a menu rebuilt by the owning ClearLibraryAction's menu builder.
 */
package com.velsator.menu;

import java.io.IOException;

import com.velsator.events.Action;
import com.velsator.library.BookLibrary;
import com.velsator.reader.ReaderView;

final class ReloadLibraryAction implements Action {
	private ClearLibraryAction owner;
	private final ReaderView view;
	private final Action callback;

	ReloadLibraryAction(ClearLibraryAction owner, ReaderView view, Action callback) {
		this.owner = owner;
		this.view = view;
		this.callback = callback;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
		// The clear runs first, so the menu is rebuilt only after the library is empty.
		BookLibrary.instance.clearAll();
		this.view.updateGroup(this.owner.menu.buildMenu(this.view, this.callback));
	}
}
