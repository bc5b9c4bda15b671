/*
 * Keeps the reading profiles in a list cached from the database, and seeds a Default and a Night
 * profile when none are stored. Each change is made to the list and saved at once. activateProfile
 * clears every listed profile's active flag before setting one, and passes that profile's light
 * value to FontSizeApplier.
 */
package com.velsator.library;

import com.velsator.R;
import com.velsator.model.BookStyle;
import com.velsator.model.Margins;
import com.velsator.model.Profile;
import com.velsator.model.TextStyle;

import java.util.List;

public class StyleManager {

	public static StyleManager INSTANCE = new StyleManager();
	
	private List<Profile> profiles;
	
	private StyleManager(){
		List<Profile> loaded = null;
		try {
			// A failed load is printed and leaves profiles null, so no defaults are seeded.
			loaded = getProfiles();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(loaded != null && loaded.size() == 0){
			
			createDefaultProfiles();
		}
	}

	/**
	 * Needs profiles already loaded, which the constructor and resetProfiles provide; each profile
	 * is saved before it joins the list.
	 */
	private void createDefaultProfiles() {
		Profile def = new Profile();
		def.name = "Default";
		def.imageName = "sun";
		def.active = true;
		BookFinalizer.save(def);
		profiles.add(def);
		
		float ts = DisplayScale.scale(0.18f);
		float th = DisplayScale.scale(0.18f);
		// Title text is 1.35 times the body size and the margin a ninth of it: a scaled 36 gives
		// 48.6, cast to 48, and a margin of 4.
		th *= 1.35f;
		float margin = DisplayScale.scale(0.18f) / 9;
		
		Profile p = new Profile();
		p.name = "Night";
		p.imageName = "moon";
		p.active = false;
		p.backgroundColor = 0xFF000000;
		p.light = 10;
		p.textStyle = new BookStyle(StringFormatter.context.getString(R.string.styleText), 	new Margins(3, 5, 5, 20, (int)margin), 						new TextStyle("__serif", 0xFF444444, (int)ts,	false, false));
		p.titleStyle = new BookStyle(StringFormatter.context.getString(R.string.styleTitle), 	new Margins(0, 5, 5, 0, (int)(margin * 2)), 	new TextStyle("__serif", 0xFF888888, (int)th,	true, false));
		p.annotationStyle = new BookStyle(StringFormatter.context.getString(R.string.styleAnnotation), new Margins(3, 10, 10, 20, (int)margin), 	new TextStyle("__serif", 0xFF444444, (int)ts,	false, true));
		p.poemStyle = new BookStyle(StringFormatter.context.getString(R.string.stylePoem), 	new Margins(1, 20, 20, 0, (int)margin), 						new TextStyle("__serif", 0xFF444444, (int)ts,	false, false));
		
		p.updateStyles();
		
		BookFinalizer.save(p);
		profiles.add(p);
	}
	
	public Profile copyProfile(Profile p, String newName) {
		Profile p2 = p.copy();
		p2.name = newName;
		saveProfile(p2);
		return p2;
	}

	public List<Profile> getProfiles() throws IllegalAccessException, InstantiationException{
		// An empty cached list also triggers a reload, so while no profiles are stored every call
		// queries the database again.
		if(profiles == null || profiles.size() == 0)
			profiles = BookFinalizer.loadAll(new Profile());
		return profiles;
	}

	public Profile getActiveProfile() throws IllegalAccessException, InstantiationException {
		for(int i = 0; i < getProfiles().size(); i++){
			if(profile(i).active)
				return profile(i);
		}
		return null;
	}
	
	public Profile getDefaultProfile() throws IllegalAccessException, InstantiationException{
		for(int i = 0; i < getProfiles().size(); i++){
			if(profile(i).isDefault())
				return profile(i);
		}
		return null;
	}
	
	private Profile profile(int i){
		return profiles.get(i);
	}
	
	public void saveProfile(Profile profile) {
		// Only a profile for which isNew() holds, checked before the save, joins the cached list.
		if(profile.isNew())
			profiles.add(profile);
		BookFinalizer.save(profile);
	}
	
	public static void saveStyle(BookStyle style) {
		BookFinalizer.save(style);
	}
	
	public void activateProfile(Profile p) throws IllegalAccessException, InstantiationException {
		// Every listed profile, p included if it is listed, is cleared and saved before p is set
		// active, so only p stays active.
		for(int i = 0; i < getProfiles().size(); i++){
			profile(i).active = false;
			saveProfile(profile(i));
		}
		p.active = true;
		saveProfile(p);
		FontSizeApplier.apply(p.light);
	}
	
	public void deleteProfile(Profile p) throws IllegalAccessException, InstantiationException{
		if(p.active){
			// When the active profile is deleted the first other profile becomes active first; this needs
			// another profile to exist.
			for(int i = 0; i < getProfiles().size(); i++){
				if(profile(i) != p){
					profile(i).active = true;
					saveProfile(profile(i));
					break;
				}
			}
		}
		// The profile's four style records are deleted by their own ids before the profile row
		// itself.
		profiles.remove(p);
		BookFinalizer.delete(p.textStyle);
		BookFinalizer.delete(p.titleStyle);
		BookFinalizer.delete(p.annotationStyle);
		BookFinalizer.delete(p.poemStyle);
		BookFinalizer.delete(p);
	}
	
	public void resetProfiles(){
		// Clears the cache and deletes every profile and style row, then seeds the two defaults
		// again.
		profiles.clear();
		BookFinalizer.reset(new Profile());
		BookFinalizer.reset(new BookStyle());
		createDefaultProfiles();
	}
}
