/*
 * Builds the global reading-settings menu: paging mode, hyphenation, image quality and the default
 * file encoding. Each control writes straight into the shared settings object from SettingsManager
 * and then persists it through saveSettings. The select controls also rebuild the menu afterward
 * so it shows the new selection, while the switch only saves.
 */
package com.velsator.menu.set;

import com.velsator.R;
import com.velsator.managers.DataStore;
import com.velsator.managers.I18N;
import com.velsator.managers.SettingsManager;
import com.velsator.menu.Event;
import com.velsator.menu.Menu;
import com.velsator.menu.Select;
import com.velsator.menu.Switch;
import com.velsator.utils.UI;
import com.velsator.view.MenuView;

import java.nio.charset.Charset;
import java.util.Set;
import java.util.SortedMap;

public class BookSettingsMenu {

	public Menu getBookSettingsMenu(final MenuView view, Event backEvent) throws Exception {
		Menu menu = new Menu(view);
		menu.setBackEvent(backEvent);
		menu.setTitle(I18N.get(R.string.bookSettings));
		menu.setIcon(UI.getImage(R.drawable.gear));
		
		// Rebuilds the whole settings menu from the current settings; each select runs this after
		// saving its change.
		Event commonBackEvent = new Event() {
			public void execute() throws Exception {
				view.previousMenu(getBookSettingsMenu(view, backEvent));
			}
		};
		
		// Paging mode
		{
			final Select s1 = new Select(view);
			s1.setMultiselect(false);
			s1.setText(I18N.get(R.string.scrollMode));
			// The Integer attached to each choice is the exact value written to pagingMode; the
			// list order differs from the numeric order.
			s1.addItem(I18N.get(R.string.pageBypage), new Integer(2));
			s1.addItem(I18N.get(R.string.continiusScroll), new Integer(1));
			s1.addItem(I18N.get(R.string.flipping), new Integer(3));
			// Preselects the stored mode, wrapped in an Integer so it can be matched against the
			// item values.
			s1.addSelectedItem(new Integer(SettingsManager.instance.getSettings().pagingMode));
	
			s1.setCompleteSelectionEvent(new Event() {
				@Override
				public void execute() throws Exception {
					SettingsManager.instance.getSettings().pagingMode = (Integer) s1.getSelectedItem();
					saveSettings();
					commonBackEvent.execute();
				}
			});
	
			menu.addMenuItem(s1);
		}
		 
		// Word hyphenation
		{
			final Switch h = new Switch();	
			h.setText(I18N.get(R.string.hyphenateWords));
			// The switch saves as soon as it is clicked and does not rebuild the menu.
			h.setChecked(SettingsManager.instance.getSettings().hyphenation);
			h.setClickEvent(new Event() {
				@Override
				public void execute() throws Exception {
					SettingsManager.instance.getSettings().hyphenation = h.isChecked();
	
					saveSettings();
				}
			});
	
			menu.addMenuItem(h);
		}
		
		// Image quality
		{
			final Select iq = new Select(view);
			iq.setText(I18N.get(R.string.imageQuality));
			iq.setMultiselect(false);
			iq.addItem(I18N.get(R.string.qualityHigh), new Integer(1));
			iq.addItem(I18N.get(R.string.qualityLow), new Integer(0));
			iq.addItem(I18N.get(R.string.noImages), new Integer(2));
			iq.addSelectedItem(new Integer(SettingsManager.instance.getSettings().imageQuality));
	
			iq.setCompleteSelectionEvent(new Event() {
				@Override
				public void execute() throws Exception {
					SettingsManager.instance.getSettings().imageQuality = (Integer) iq.getSelectedItem();
					saveSettings();
					commonBackEvent.execute();
				}
			});
	
			menu.addMenuItem(iq);
		}
		
		// Default file encoding
		{
			// Offers every charset the runtime reports, the same list the per-book encoding select
			// uses.
			SortedMap<String, Charset> availableCharsets = Charset.availableCharsets();
			Set<String> keySet = availableCharsets.keySet();
	
			final Select file = new Select(view);
			file.setText(I18N.get(R.string.defaultFileEncodings));
			file.setMultiselect(false);
	
			for (String key : keySet)
				file.addItem(availableCharsets.get(key).displayName(), availableCharsets.get(key));
	
			file.addSelectedItem(SettingsManager.instance.getSettings().fileEncoding);
			file.setCompleteSelectionEvent(new Event() {
				@Override
				public void execute() throws Exception {
					SettingsManager.instance.getSettings().fileEncoding = (Charset) file.getSelectedItem();
					saveSettings();
					commonBackEvent.execute();
				}
	
			});
	
			menu.addMenuItem(file);
		}

		return menu;
	}

	/**
	 * Persists the whole settings object, not just the field that changed.
	 */
	private void saveSettings() throws Exception {
		DataStore.saveOrUpdateObject(SettingsManager.instance.getSettings());
	}
}
