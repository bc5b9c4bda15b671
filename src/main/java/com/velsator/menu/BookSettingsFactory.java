/*
 * Builds the book settings dialog as a RowGroup of four rows: scroll mode, hyphenation, image
 * quality and default file encoding. Each row is preselected from the current values in
 * SettingsHolder.INSTANCE. The three list rows pass one shared BrowseResultAction into their
 * setting actions, while the checkbox gets its own SetIntSettingAction. The group's listener is
 * the caller's next action, and saveSettings persists the shared settings through the same holder.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.reader.ReaderView;
import com.velsator.events.Action;
import com.velsator.events.CheckBox;
import com.velsator.events.ItemList;
import com.velsator.events.RowGroup;
import com.velsator.library.SettingsHolder;
import com.velsator.library.StringFormatter;

import java.nio.charset.Charset;
import java.util.Set;
import java.util.SortedMap;

/**
 * Builds the book settings dialog.
 */
public final class BookSettingsFactory {

	/**
	 * Persists whatever the setting actions have written into the shared SettingsHolder instance;
	 * it keeps no state of its own.
	 */
	static void saveSettings() throws IllegalAccessException, InstantiationException {
		SettingsHolder.INSTANCE.save();
	}

	public final RowGroup createSettingsDialog(final ReaderView host, Action next) throws IllegalAccessException, InstantiationException {

		RowGroup result = new RowGroup(host);
		result.setListener(next);
		result.setTitle(StringFormatter.context.getString(R.string.bookSettings));

		// One follow-up shared by the three list rows, built from this factory, the host view and
		// the caller's next action.
		BrowseResultAction onChildDialog = new BrowseResultAction(this, host, next);

		{

			ItemList scrollingValues = new ItemList(host);
			// Single choice is set before rows are added.
			scrollingValues.setSingleChoice();
			scrollingValues.setTitle(StringFormatter.context.getString(R.string.scrollMode));
			// Item values are integer codes that are matched against settings.scrollMode, so
			// addSelected marks the row whose code equals the stored mode. The display order here
			// differs from the code order.
			scrollingValues.addItem(StringFormatter.context.getString(R.string.pageBypage), new Integer(2));
			scrollingValues.addItem(StringFormatter.context.getString(R.string.continiusScroll), new Integer(1));
			scrollingValues.addItem(StringFormatter.context.getString(R.string.flipping), new Integer(3));
			scrollingValues.addSelected(new Integer(SettingsHolder.INSTANCE.getSettings().scrollMode));

			scrollingValues.setSubmitAction(new SetIntegerSettingAction(this, scrollingValues, onChildDialog));

			result.addRow(scrollingValues);

		}

		{
			CheckBox checkbox = new CheckBox();
			checkbox.setTitle(StringFormatter.context.getString(R.string.hyphenateWords));
			checkbox.setChecked(SettingsHolder.INSTANCE.getSettings().hyphenation);
			checkbox.setListener(new SetIntSettingAction(this, checkbox));
			result.addRow(checkbox);
		}

		{
			ItemList scrollingValues = new ItemList(host);
			scrollingValues.setTitle(StringFormatter.context.getString(R.string.imageQuality));
			scrollingValues.setSingleChoice();
			scrollingValues.addItem(StringFormatter.context.getString(R.string.qualityHigh), new Integer(1));
			scrollingValues.addItem(StringFormatter.context.getString(R.string.qualityLow), new Integer(0));
			scrollingValues.addItem(StringFormatter.context.getString(R.string.noImages), new Integer(2));
			// The stored imageQuality code picks the preselected row the same way, by equal
			// Integer value.
			scrollingValues.addSelected(new Integer(SettingsHolder.INSTANCE.getSettings().imageQuality));

			scrollingValues.setSubmitAction(new SetIntegerSettingAction2(this, scrollingValues, onChildDialog));

			result.addRow(scrollingValues);
		}

		{
			// Charset.availableCharsets returns a map sorted by canonical name, so the list shows
			// the encodings in that order, labelled by display name.
			SortedMap<String, Charset> availableCharsets =  Charset.availableCharsets();

			Set<String> keySet = availableCharsets.keySet();

			ItemList scrollingValues = new ItemList(host);
			scrollingValues.setTitle(StringFormatter.context.getString(R.string.defaultFileEncodings));
			scrollingValues.setSingleChoice();

			for (String charsetName : keySet) {

				// The Charset object itself is the item value, so the selection below matches only
				// if fileEncoding equals one of these charsets.
				scrollingValues.addItem(availableCharsets.get(charsetName).displayName(), availableCharsets.get(charsetName));
			}

			scrollingValues.addSelected(SettingsHolder.INSTANCE.getSettings().fileEncoding);

			scrollingValues.setSubmitAction(new SetCharsetSettingAction(this, scrollingValues, onChildDialog));

			result.addRow(scrollingValues);
		}

		return result;
	}

}
