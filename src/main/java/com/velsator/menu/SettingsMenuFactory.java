/*
 * Builds the top-level settings menu: a titled RowGroup with rows for common settings, book
 * settings, profiles and about, each given a localized title, an icon and an action. The three
 * rows that lead on to other screens share one ShowListAction, created per call with the reader
 * and listener, and each of their actions is given it; the about row gets an AboutDialogAction
 * instead.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.events.Action;
import com.velsator.events.LabeledItemView;
import com.velsator.events.RowGroup;
import com.velsator.library.BookFinalizer;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;

public final class SettingsMenuFactory {

	private BookFinalizer settingsStore = new BookFinalizer();

	public final RowGroup createSettingsMenu(ReaderView reader, Action listener) {
		// One ShowListAction is built per menu and passed to the three row actions below, so all
		// three hold the same instance.
		ShowListAction showList = new ShowListAction(this, reader, listener);
		RowGroup menu = new RowGroup(reader);
		// The caller's listener is attached to the whole menu, separate from the actions set on
		// each row.
		menu.setListener(listener);
		menu.setTitle(StringFormatter.context.getString(R.string.settings));

		//Common settings
		LabeledItemView commonSettings = new LabeledItemView();
		commonSettings.setTitle(StringFormatter.context.getString(R.string.commonSettings));
		// Only the first three rows set an arrow; the about row leaves it unset.
		commonSettings.setShowArrow(true);
		commonSettings.setCover(BitmapLoader.load(R.drawable.gear));
		commonSettings.setListener(new ShowSearchAction(this, reader, showList));
		menu.addRow(commonSettings);

		//Book settings
		LabeledItemView bookSettings = new LabeledItemView();
		bookSettings.setTitle(StringFormatter.context.getString(R.string.bookSettings));
		bookSettings.setShowArrow(true);
		bookSettings.setCover(BitmapLoader.load(R.drawable.books));
		// Book settings and profiles both carry the same small settings badge next to their own
		// cover icon.
		bookSettings.setBadge(BitmapLoader.load(R.drawable.settings_small));
		bookSettings.setListener(new ShowHistoryAction(this, reader, showList));
		menu.addRow(bookSettings);
		
		//Profiles
		LabeledItemView profiles = new LabeledItemView();
		profiles.setTitle(StringFormatter.context.getString(R.string.profiles));
		profiles.setShowArrow(true);
		// Only the profiles row sets a subtitle, taken from the book settings comment string.
		profiles.setSubtitle(StringFormatter.context.getString(R.string.bookSettingsComment));
		profiles.setCover(BitmapLoader.load(R.drawable.profiles));
		profiles.setBadge(BitmapLoader.load(R.drawable.settings_small));
		profiles.setListener(new ShowSettingsAction(this, reader, showList));
		menu.addRow(profiles);
		
		//About
		LabeledItemView about = new LabeledItemView();
		about.setTitle(StringFormatter.context.getString(R.string.about));
		about.setCover(BitmapLoader.load(R.drawable.info));
		about.setListener(new AboutDialogAction(this, reader));
		menu.addRow(about);
		
		return menu;
	}

	
}
