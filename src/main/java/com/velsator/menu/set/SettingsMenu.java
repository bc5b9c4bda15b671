/*
 * Builds the settings root menu. Its items open the common, book and profile settings submenus and
 * show an about message box. Each submenu comes from a new builder instance, and its back event
 * rebuilds this menu by calling getSettingsMenu again with the original backEvent.
 */
package com.velsator.menu.set;

import com.velsator.R;
import com.velsator.managers.DataStore;
import com.velsator.managers.I18N;
import com.velsator.menu.Event;
import com.velsator.menu.Label;
import com.velsator.menu.Menu;
import com.velsator.utils.MessageBox;
import com.velsator.utils.UI;
import com.velsator.view.MenuView;

/**
 * Builds and returns menu for 'Settings' main menu item.
 * 
 */
public class SettingsMenu
{
	DataStore ds = new DataStore();
	
	public Menu getSettingsMenu(final MenuView view, final Event backEvent)
	{
		// Submenus return through this event, which builds a new settings menu rather than reusing
		// the old one.
		final Event commonBackEvent = new Event()
		{
			@Override
			public void execute() throws Exception
			{
				view.previousMenu(getSettingsMenu(view, backEvent));
			}
		};
		
		final Menu menu = new Menu(view);
		
		menu.setBackEvent(backEvent);
		menu.setTitle(I18N.get(R.string.settings));
		menu.setIcon(UI.getImage(R.drawable.gear));
		
		final Label commonSettingsLabel = new Label();
		
		commonSettingsLabel.setText(I18N.get(R.string.commonSettings));
		commonSettingsLabel.setExpandable(true);
		commonSettingsLabel.setIcon(UI.getImage(R.drawable.gear));
		commonSettingsLabel.setClickEvent(new Event()
		{	
			@Override
			public void execute() throws Exception
			{
				// A new CommonSettingsMenu is created on each click, so it holds no state between
				// visits.
				view.nextMenu(new CommonSettingsMenu().getCommonSettingsMenu(view, commonBackEvent));
			}
		});
		
		menu.addMenuItem(commonSettingsLabel);
		
		final Label bookSettingsLabel = new Label();
		
		bookSettingsLabel.setText(I18N.get(R.string.bookSettings));
		bookSettingsLabel.setExpandable(true);
		bookSettingsLabel.setIcon(UI.getImage(R.drawable.books));
		// The small gear used as the second icon is shared by the book settings and profiles
		// items.
		bookSettingsLabel.setSecondIcon(UI.getImage(R.drawable.settings_small));		
		bookSettingsLabel.setClickEvent(new Event()
		{	
			@Override
			public void execute() throws Exception
			{
				view.nextMenu(new BookSettingsMenu().getBookSettingsMenu(view, commonBackEvent));
			}
		});
		
		menu.addMenuItem(bookSettingsLabel);
		
		final Label profilesLabel = new Label();
		
		profilesLabel.setText(I18N.get(R.string.profiles));
		profilesLabel.setExpandable(true);
		profilesLabel.setComment(I18N.get(R.string.bookSettingsComment));
		profilesLabel.setIcon(UI.getImage(R.drawable.profiles));
		profilesLabel.setSecondIcon(UI.getImage(R.drawable.settings_small));		
		profilesLabel.setClickEvent(new Event()
		{	
			@Override
			public void execute() throws Exception
			{
				view.nextMenu(new ProfileSettingsMenu().getProfileSettingsMenu(view, commonBackEvent));
			}
		});

		menu.addMenuItem(profilesLabel);
		
		final Label aboutLabel = new Label();
		
		aboutLabel.setText(I18N.get(R.string.about));
		aboutLabel.setIcon(UI.getImage(R.drawable.info));
		// The about item is not expandable; it shows a message box without changing menus.
		aboutLabel.setClickEvent(new Event()
		{	
			@Override
			public void execute() throws Exception
			{
				MessageBox aboutBox = new MessageBox(view);
				
				aboutBox.setTitle(I18N.get(R.string.about));
				aboutBox.setText(I18N.get(R.string.info));
				aboutBox.setButtonText1("OK");
				view.showMessageBox(aboutBox);
			}
		});

		menu.addMenuItem(aboutLabel);
		
		return menu;
	}
}
