/*
 * Shows one comment's full text in a popup with a single OK button, titled with the comment string
 * resource. CommentsAction creates one of these for each comment row.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.config.MessageBubble;
import com.velsator.events.Action;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class CommentItemAction implements Action {
	private MenuBuilder owner;
	private final ReaderView screen;
	private final String comment;

	CommentItemAction(MenuBuilder owner, ReaderView screen, String comment) {
		this.owner = owner;
		this.screen = screen;
		this.comment =comment;
	}
    @Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
		MessageBubble massageBubble = new MessageBubble(screen);
		massageBubble.setTitle(StringFormatter.context.getString(R.string.comment));
		// The message is the comment string exactly as passed to the constructor.
		massageBubble.setMessage(comment);
		massageBubble.setTopText("OK");
		screen.showPopup(massageBubble);
	}
}
