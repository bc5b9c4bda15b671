package com.velsator.managers;

import com.velsator.objects.Settings;

import java.util.List;

public class SettingsManager {

	public static SettingsManager instance = new SettingsManager();
	
	private Settings settings = null;

	private SettingsManager(){}
	
	public Settings getSettings() throws Exception{
		if(settings == null){
			List<Settings> _settings = (List<Settings>) DataStore.loadList(new Settings());
			// Exactly one stored record is expected; more than one wipes them all and a fresh
			// Settings replaces them.
			if(_settings.size() == 1){
				settings = _settings.get(0);
			}
			else if(_settings.size() > 1){
				//WTF? Deleting all settings...
				deleteSettings();
			}

			// The language is applied only when new settings are created, not when they are
			// loaded.
			if(settings == null){
				settings = new Settings();
				DataStore.saveOrUpdateObject(settings);
				I18N.changeLanguage(settings.lang);
			}
		}

		return settings;
	}
	
	public void deleteSettings(){
		DataStore.cleanAllRecords(new Settings());
		settings = null;
	}
	
	public void saveSettings() throws Exception{
		DataStore.saveOrUpdateObject(getSettings());
	}
}
