package com.velsator.menu;

import java.util.HashMap;

/**
 * Keeps menus by string key; a menu put under an existing key replaces the old one.
 */
public class MenuCacheManager {
	/**
	 * Кэш для хранения (пока) открытых в данный момент меню
	 */
	private HashMap<String, Menu> menuCache = new HashMap<String, Menu>();
	
	public Menu getCachedMenu(String key){
		return menuCache.get(key);
	}
	
	public Menu add(String key, Menu menu){
		// Returns the menu that was stored before under this key, or null if the key was free.
		return menuCache.put(key, menu);
	}
}
