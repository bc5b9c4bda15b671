/*
 * Copies the color picker's current selection into the profile's background color and saves the
 * profile through StyleManager.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.library.StyleManager;
import com.velsator.model.Profile;

final class SaveBookmarkAction implements Action
{
	private ShowCoverAction2 owner;
	private final Profile profile;
	private final ColorPickerMenu picker;
	
	SaveBookmarkAction(ShowCoverAction2 owner, Profile profile, ColorPickerMenu picker)
	{
		this.owner = owner;
		this.profile = profile;
		this.picker = picker;
	}

	@Override
	public final void run()
	{
		// The color is set before saveProfile, otherwise the saved profile would keep the previous
		// background.
		profile.backgroundColor = picker.getSelectedColor();
		StyleManager.INSTANCE.saveProfile(profile);
	}
}
