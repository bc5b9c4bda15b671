package com.velsator.menu;

import com.velsator.library.SettingsHolder;
import com.velsator.model.BookFile;
import com.velsator.events.Action;

/**
 * On selection, stores the file path as the download folder and saves settings before running the parent
 * action.
 */
final class ProfileSelectListener implements ActionRunner {

	ProfileSelectListener(ChooseFolderAction settings, Action action) {
		owner = settings;
		parent = action;
	}

	@Override
	public void run(BookFile file, Action callback)
			throws IllegalAccessException, InstantiationException {
		SettingsHolder.INSTANCE.getSettings().downloadFolder = file.getPath();
		SettingsHolder.INSTANCE.save();
		// Exceptions from the parent are printed and swallowed, so the saved path stays even if
		// navigation fails.
		try {
			parent.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ChooseFolderAction owner;
	private final Action parent;
}
