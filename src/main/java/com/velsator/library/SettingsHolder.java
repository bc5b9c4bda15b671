package com.velsator.library;

import com.velsator.model.Settings2;

import java.util.List;

public class SettingsHolder {

	public static SettingsHolder INSTANCE = new SettingsHolder();
	
	private Settings2 settings = null;

	private SettingsHolder(){}
	
	/**
	 * Loaded once and cached; when nothing is stored, a new Settings2 is saved and becomes the
	 * cached value.
	 */
	public Settings2 getSettings() throws IllegalAccessException, InstantiationException{
		if(settings == null){
			List<Settings2> _settings = BookFinalizer.loadAll(new Settings2());
			// Exactly one stored record is expected; more than one wipes them all and a fresh
			// Settings2 replaces them.
			if(_settings.size() == 1){
				settings = _settings.get(0);
			}
			else if(_settings.size() > 1){
				//WTF? Deleting all settings...
				reset();
			}

			if(settings == null){
				settings = new Settings2();
				BookFinalizer.save(settings);
			}
		}

		return settings;
	}
	
	/**
	 * Clears the stored records and the cache, so the next getSettings call creates and saves
	 * fresh settings.
	 */
	public void reset(){
		BookFinalizer.reset(new Settings2());
		settings = null;
	}
	
	public void save() throws IllegalAccessException, InstantiationException{
		BookFinalizer.save(getSettings());
	}
}
