/*
 * Action that shows a yes/no popup naming the profile in its title and message; choosing yes runs
 * a DeleteProfileConfirm that deletes the profile and then runs parent.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.library.StringFormatter;
import com.velsator.model.Profile;
import com.velsator.events.Action;
import com.velsator.reader.ReaderView;
import com.velsator.config.MessageBubble;

import java.io.IOException;

final class DeleteProfileDialog implements Action {

	private ProfileMenus owner;
	private final ReaderView screen;
	private final Profile profile;
	private final Action parent;

	DeleteProfileDialog(ProfileMenus owner, ReaderView screen, Profile profile,
			Action parent) {
		this.owner = owner;
		this.screen = screen;
		this.profile = profile;
		this.parent = parent;
	}

	@Override
	public void run() throws IOException, IllegalAccessException,
			InstantiationException {
		MessageBubble dialog = new MessageBubble(screen);
		dialog.setTitle(StringFormatter.formatString(R.string.deleteProfile, profile.name));
		dialog.setMessage(StringFormatter.formatString(R.string.deleteProfileConfirmation, profile.name));
		dialog.setTopText(StringFormatter.context.getString(R.string.yes));
		// Only the yes button gets a listener here; the no button gets only its text.
		dialog.setTopListener(new DeleteProfileConfirm(this, profile, parent));
		dialog.setBottomText(StringFormatter.context.getString(R.string.no));
		// This method deletes nothing itself; deletion waits for the yes choice in the popup.
		screen.showPopup(dialog);
	}
}
