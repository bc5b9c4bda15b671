/*
 * Action that tags a profile with the "bus" image name, saves it through StyleManager.INSTANCE,
 * then runs the follow-up action.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.library.StyleManager;
import com.velsator.model.Profile;
import com.velsator.epub.EpubException;

import java.io.IOException;

import org.json.JSONException;

final class SetCategoryBusAction implements Action {
	final private Action next;
	final private Profile profile;
	private ProfileMenus menu;

	SetCategoryBusAction(final ProfileMenus menu, final Profile profile,
			final Action action) {
		this.menu = menu;
		this.profile = profile;
		next = action;
	}

	@Override
	public final void run() throws EpubException,
			IOException, IllegalAccessException, InstantiationException,
			JSONException {
		profile.imageName = "bus";
		StyleManager.INSTANCE.saveProfile(profile);
		// Reached only if saveProfile returns normally; next has no null check, so it must be
		// supplied.
		next.run();
	}
}
