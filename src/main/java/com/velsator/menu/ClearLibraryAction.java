/*
 * Asks for confirmation before clearing the library by showing a yes/no popup. Choosing yes hands
 * control to ReloadLibraryAction with this action and the screen.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.config.MessageBubble;
import com.velsator.events.Action;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;

import java.io.IOException;

final class ClearLibraryAction implements Action
{
    final MainMenu menu;
    private final ReaderView screen;
    private final Action parent;

    ClearLibraryAction(final MainMenu menu, final ReaderView screen, final Action parent) {
        this.menu = menu;
        this.screen = screen;
        this.parent = parent;
    }
    @Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
		final MessageBubble bubble = new MessageBubble(this.screen);
		bubble.setTitle(StringFormatter.context.getString(R.string.clearLibrary));
		bubble.setMessage(StringFormatter.context.getString(R.string.deleteAll));
		bubble.setTopText(StringFormatter.context.getString(R.string.yes));
		// Only yes carries a listener; ReloadLibraryAction gets parent to return to afterwards.
		bubble.setTopListener(new ReloadLibraryAction(this, this.screen, this.parent));
		bubble.setBottomText(StringFormatter.context.getString(R.string.no));
		// This only shows the popup; nothing is removed from the library until yes is chosen.
		this.screen.showPopup(bubble);
	}
}
