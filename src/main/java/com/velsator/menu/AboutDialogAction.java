/*
 * An Action that shows a message bubble holding the localized about title and info text. It hands
 * the bubble to the ReaderView's showPopup.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.events.Action;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;
import com.velsator.config.MessageBubble;

import java.io.IOException;

final class AboutDialogAction implements Action {
    AboutDialogAction(SettingsMenuFactory factory, ReaderView user) {
        this.factory = factory;
        this.user = user;
    }

    private SettingsMenuFactory factory;

    private final ReaderView user;

    @Override
    public final void run() throws IOException, IllegalAccessException, InstantiationException {
        MessageBubble bubble = new MessageBubble(this.user);
        bubble.setTitle(StringFormatter.context.getString(R.string.about));
        bubble.setMessage(StringFormatter.context.getString(R.string.info));
        // The button label is the literal "OK", not a localized string resource.
        bubble.setTopText("OK");
        user.showPopup(bubble);
    }
}
