/*
 * Action that tags a profile with the "phone" image name, saves it through StyleManager.INSTANCE,
 * then runs the follow-up action.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.library.StyleManager;
import com.velsator.model.Profile;
import com.velsator.epub.EpubException;

import java.io.IOException;

import org.json.JSONException;

final class SetCategoryPhoneAction implements Action {
	final private Action next;
	final private Profile profile;
	private ProfileMenus menu;

	SetCategoryPhoneAction(final ProfileMenus menu, final Profile profile,
			final Action action) {
		this.menu = menu;
		this.profile = profile;
		next = action;
	}

	@Override
	public final void run() throws EpubException,
			IOException, IllegalAccessException, InstantiationException,
			JSONException {
		profile.imageName = "phone";
		StyleManager.INSTANCE.saveProfile(profile);
		// Reached only if saveProfile returns normally; next has no null check, so the constructor
		// must receive one.
		next.run();
	}
}
