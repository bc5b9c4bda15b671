/*
 * Action that asks for confirmation before settings are rolled back: it shows a popup with a
 * title, an are-you-sure message and Yes and No buttons. Only Yes gets a listener, a
 * ResetStateAction built from this action; No is given a label alone.
 */
package com.velsator.menu;

import com.velsator.R;

import java.io.IOException;

import com.velsator.config.MessageBubble;
import com.velsator.events.Action;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;

final class RollbackSettingsAction implements Action {
	private SettingsMenuBuilder owner;
	private final ReaderView view;

	RollbackSettingsAction(SettingsMenuBuilder owner, ReaderView view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
		MessageBubble dialog = new MessageBubble(this.view);
		dialog.setTitle(StringFormatter.context.getString(R.string.rollbackSettings));
		dialog.setMessage(StringFormatter.context.getString(R.string.areYouSure));
		dialog.setTopText(StringFormatter.context.getString(R.string.yes));
		dialog.setTopListener(new ResetStateAction(this));
		dialog.setBottomText(StringFormatter.context.getString(R.string.no));
		this.view.showPopup(dialog);
	}
}
