/*
 * Action that reads a color from a text field, makes it the picker's selection, runs the optional
 * before action, and rebuilds the color menu in place with the parsed value.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.events.InputField;
import com.velsator.epub.EpubException;
import com.velsator.reader.ReaderView;

import java.io.IOException;

import org.json.JSONException;

final class ParseColorAction implements Action {
	final private InputField input;
	final private Action before;
	final private ReaderView reader;
	final private Action after;
	private ColorPickerMenu picker;

	ParseColorAction(final ColorPickerMenu picker,
			final InputField inputField, final Action before,
			final ReaderView readerView, final Action after) {
		this.picker = picker;
		input = inputField;
		this.before = before;
		reader = readerView;
		this.after = after;
	}

	@Override
	public final void run() throws EpubException,
			IOException, IllegalAccessException, InstantiationException,
			JSONException {
		// the color is entered as a hexadecimal number
		final int parseInt = (int) Long.parseLong(input.getText(), 16);
		picker.setSelectedColor(parseInt);
		if (before != null) {
			before.run();
		}
		// updateGroup replaces the group on screen, and before and after are handed on so the
		// rebuilt menu keeps them.
		reader.updateGroup(picker.buildColorMenu(before, after,
				reader, parseInt));
	}
}
