/*
 * Action that opens a folder picker rooted at the external storage directory.
 */
package com.velsator.menu;

import com.velsator.R;

import java.io.IOException;

import com.velsator.events.Action;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;

final class ChooseFolderAction implements Action {
	private SettingsMenuBuilder owner;
	private final ReaderView view;
	private final Action callback;

	ChooseFolderAction(SettingsMenuBuilder owner, ReaderView view, Action callback) {
		this.owner = owner;
		this.view = view;
		this.callback = callback;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
		// The builder reads these settings only when buildRootList runs, so they must be set
		// first. Hiding non-book files leaves only folder rows, and folderRunner becomes a
		// ProfileSelectListener that wraps this action and the callback.
		FileListBuilder dialog = new FileListBuilder();
		dialog.enableAddButton();
		dialog.setAddButtonLabel(StringFormatter.context.getString(R.string.useThisFolder));
		dialog.disableNonBookFiles();
		dialog.setFolderRunner(new ProfileSelectListener(this, this.callback));
		this.view.openGroup(dialog.buildRootList(this.view, this.callback));
	}
}
