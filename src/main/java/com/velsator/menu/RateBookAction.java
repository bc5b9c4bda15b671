/*
 * Asks a yes/no question with the rate-book strings before acting on a book. Yes runs
 * SetZoomAction with this action, the book, the stored index and the parent, and no has no
 * listener. The popup is shown on the screen passed in.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.config.MessageBubble;
import com.velsator.database.entities.Book;
import com.velsator.events.Action;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class RateBookAction implements Action {
	final MenuBuilder owner;
	private final ReaderView screen;
	private final Book book;
	/**
	 * Stored only to be passed on to SetZoomAction; nothing here reads it or checks its range.
	 */
	private final int index;
	private final Action parent;

	RateBookAction(MenuBuilder owner, ReaderView screen, Book book, int index, Action parent) {
		this.owner = owner;
		this.screen = screen;
		this.book = book;
		this.index = index;
		this.parent = parent;
	}
    @Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
    	MessageBubble massageBubble = new MessageBubble(this.screen);
		massageBubble.setTitle(StringFormatter.context.getString(R.string.rateBookTitle));
		massageBubble.setMessage(StringFormatter.context.getString(R.string.rateBookText));
		massageBubble.setTopText(StringFormatter.context.getString(R.string.yes));
		massageBubble.setTopListener(new SetZoomAction(this, book, index, parent));
		massageBubble.setBottomText(StringFormatter.context.getString(R.string.no));
		this.screen.showPopup(massageBubble);
	}
}
