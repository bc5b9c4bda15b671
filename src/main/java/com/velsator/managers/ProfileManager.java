package com.velsator.managers;

import com.velsator.R;
import com.velsator.objects.BookFont;
import com.velsator.objects.BookStyle;
import com.velsator.objects.IStyle;
import com.velsator.objects.Profile;

import java.util.List;

public class ProfileManager {

	public static ProfileManager instance = new ProfileManager();
	
	private List<Profile> profiles;
	
	private ProfileManager(){
		List<Profile> loaded = null;
		try {
			loaded = getProfiles();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Defaults are created only when loading succeeded and returned no profiles; a failed load
		// leaves the list null.
		if(loaded != null && loaded.size() == 0){
			
			createDefaultProfiles();
		}
	}

	private void createDefaultProfiles() {
		Profile def = new Profile();
		def.name = "Default";
		def.imageName = "sun";
		def.active = true;
		try {
			DataStore.saveOrUpdateObject(def);
		} catch (Exception e) {
			e.printStackTrace();
		}
		profiles.add(def);
		
		// Text is 0.18 inch tall, titles 1.35 times that, margins a ninth of the text size.
		float ts = DensityManager.getPixelsForInch(0.18f);
		float th = DensityManager.getPixelsForInch(0.18f);
		th *= 1.35f;
		float margin = DensityManager.getPixelsForInch(0.18f) / 9;
		
		Profile p = new Profile();
		p.name = "Night";
		p.imageName = "moon";
		p.active = false;
		p.backgroundColor = 0xFF000000;
		p.light = 10;
		p.text = new BookStyle(I18N.get(R.string.styleText), 	new IStyle(3, 5, 5, 20, (int)margin), 						new BookFont("__default", 0xFF444444, (int)ts,	false, false, false, false, 0));
		p.title = new BookStyle(I18N.get(R.string.styleTitle), 	new IStyle(0, 5, 5, 0, (int)(margin * 2)), 	new BookFont("__default", 0xFF888888, (int)th,	true, false, false, false, 0));
		p.annotation = new BookStyle(I18N.get(R.string.styleAnnotation), new IStyle(3, 10, 10, 20, (int)margin), 	new BookFont("__default", 0xFF444444, (int)ts,	false, true, false, false, 0));
		p.poem = new BookStyle(I18N.get(R.string.stylePoem), 	new IStyle(1, 20, 20, 0, (int)margin), 						new BookFont("__default", 0xFF444444, (int)ts,	false, false, false, false, 0));
		
		p.updateStyles();
		
		try {
			DataStore.saveOrUpdateObject(p);
		} catch (Exception e) {
			e.printStackTrace();
		}
		profiles.add(p);
	}
	
	public Profile copyProfile(Profile p, String newName) throws Exception {
		Profile p2 = p.getCopy();
		p2.name = newName;
		saveProfile(p2);
		return p2;
	}

	public List<Profile> getProfiles() throws Exception{
		// An empty list is reloaded from storage on every call, not only the first time.
		if(profiles == null || profiles.size() == 0)
			profiles = DataStore.loadList(new Profile());
		return profiles;
	}

	public Profile getActiveProfile() throws Exception {
		for(int i = 0; i < getProfiles().size(); i++){
			if(profile(i).active)
				return profile(i);
		}
		return null;
	}
	
	public Profile getDefaultProfile() throws Exception{
		for(int i = 0; i < getProfiles().size(); i++){
			if(profile(i).isDefaltProfile())
				return profile(i);
		}
		return null;
	}
	
	private Profile profile(int i){
		return profiles.get(i);
	}
	
	public void saveProfile(Profile profile) throws Exception {
		if(profile.isNew())
			profiles.add(profile);
		DataStore.saveOrUpdateObject(profile);
	}
	
	public void saveStyle(BookStyle style) throws Exception{
		DataStore.saveOrUpdateObject(style);
	}
	
	public void activateProfile(Profile p) throws Exception {
		// Every profile is cleared and saved before p is set, so exactly one stays active.
		for(int i = 0; i < getProfiles().size(); i++){
			profile(i).active = false;
			saveProfile(profile(i));
		}
		p.active = true;
		saveProfile(p);
		LightManager.setLight(p.light);
	}
	
	public void deleteProfile(Profile p) throws Exception{
		if(p.active){
			// When the active profile is deleted the default one becomes active first; this needs
			// a default profile to exist.
			getDefaultProfile().active = true;
			saveProfile(getDefaultProfile());
		}
		profiles.remove(p);
		DataStore.deleteObject(p.text);
		DataStore.deleteObject(p.title);
		DataStore.deleteObject(p.annotation);
		DataStore.deleteObject(p.poem);
		DataStore.deleteObject(p);
	}
	
	public void deleteAllProfiles(){
		profiles.clear();
		DataStore.cleanAllRecords(new Profile());
		DataStore.cleanAllRecords(new BookStyle());
		// Recreates the default profiles so the list is never left empty.
		createDefaultProfiles();
	}
}
