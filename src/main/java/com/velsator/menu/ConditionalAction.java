/*
 * Action that stores a fixed color as the picker's selection and then, when a before action was
 * given, runs before followed by after.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.epub.EpubException;

import org.json.JSONException;

import java.io.IOException;

final class ConditionalAction implements Action {
	final private Action before;
	final private Action after;
	private ColorPickerMenu picker;
	final private int color;

	ConditionalAction(final ColorPickerMenu picker,
			final int color, final Action before, final Action after) {
		this.picker = picker;
		this.color = color;
		this.before = before;
		this.after = after;
	}

	@Override
	public final void run() throws EpubException,
			IOException, IllegalAccessException, InstantiationException,
			JSONException {
		picker.setSelectedColor(color);
		if (before != null) {
			before.run();
			// after is reached only inside the non-null before branch, so a null before also skips
			// after, though the selection above is still updated.
			after.run();
		}
	}
}
