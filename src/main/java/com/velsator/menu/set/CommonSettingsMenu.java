/*
 * Builds the settings menus for the download folder, display orientation, dictionary and settings
 * rollback. Each builder defines a commonBackEvent that builds its own menu again and passes it to
 * view.previousMenu, because labels and selects copy setting values when they are built; returning
 * from a submenu then shows the values just saved. Handlers change the shared settings object from
 * SettingsManager.instance in place and then persist it, either through
 * SettingsManager.saveSettings or through the private saveSettings, which goes to DataStore.
 */
package com.velsator.menu.set;

import com.velsator.R;
import com.velsator.managers.DataStore;
import com.velsator.managers.I18N;
import com.velsator.managers.ProfileManager;
import com.velsator.managers.RotateManager;
import com.velsator.managers.SettingsManager;
import com.velsator.menu.Event;
import com.velsator.menu.Label;
import com.velsator.menu.Menu;
import com.velsator.menu.Select;
import com.velsator.menu.Switch;
import com.velsator.objects.FileEntity;
import com.velsator.utils.MessageBox;
import com.velsator.utils.UI;
import com.velsator.view.MenuView;

import java.util.ArrayList;
import java.util.List;

public class CommonSettingsMenu {

     /**
      * Returns a new menu on each call; commonBackEvent calls this method again to refresh the
      * displayed values.
      */
     public Menu getCommonSettingsMenu(final MenuView view, final Event backEvent) throws Exception {
        Menu menu = new Menu(view);
        menu.setBackEvent(backEvent);
        menu.setTitle(I18N.get(R.string.commonSettings));
        menu.setIcon(UI.getImage(R.drawable.gear));

        final Event commonBackEvent = new Event() {
            @Override
            public void execute() throws Exception {
                view.previousMenu(getCommonSettingsMenu(view, backEvent));
            }
        };

        Label x = new Label();
        x.setText(I18N.get(R.string.downloadFolder));
        // The folder path is copied into the comment now, so the row only shows a new folder once
        // the menu is rebuilt.
        x.setComment(SettingsManager.instance.getSettings().downloadFolder);
        x.setExpandable(true);
        // Opens a file browser that shows folders only; the chosen folder's path is stored and
        // saved, and then commonBackEvent returns to a rebuilt menu.
        x.setClickEvent(new Event() {
            @Override
            public void execute() throws Exception {
                FileSystemMenu fs = new FileSystemMenu();
                fs.setSelectFolderMode(true);
                fs.setSelectFolderText(I18N.get(R.string.useThisFolder));
                fs.setShowFiles(false);
                fs.setFolderSelectedEvent(new FileSelectedEvent() {
                    @Override
                    public void execute(FileEntity file, Event fileBackEvent) throws Exception {
                        SettingsManager.instance.getSettings().downloadFolder = file.getPath();
                        SettingsManager.instance.saveSettings();
                        // The setting is already saved at this point, so a failure while
                        // navigating back is printed and swallowed rather than thrown out of the
                        // callback.
                        try {
                            commonBackEvent.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The browser's root gets commonBackEvent as its back event, so leaving it without
                // choosing also rebuilds this menu.
                view.nextMenu(fs.getRootMenu(view, commonBackEvent));
            }
        });
        menu.addMenuItem(x);

        Label x1 = new Label();
        x1.setText(I18N.get(R.string.displayOrientation));
        x1.setComment(I18N.get(R.string.displayOrientationComment));
        x1.setExpandable(true);
        x1.setClickEvent(new Event() {
            @Override
            public void execute() throws Exception {
                // The orientation submenu receives commonBackEvent, so its back action refreshes
                // this menu as well.
                view.nextMenu(getOrientationMenu(view, commonBackEvent));
            }
        });
        menu.addMenuItem(x1);

        Label x2 = new Label();
        x2.setText(I18N.get(R.string.rollbackSettings));
        x2.setClickEvent(new Event() {
            @Override
            public void execute() throws Exception {
                MessageBox box = new MessageBox(view);
                box.setTitle(I18N.get(R.string.rollbackSettings));
                box.setText(I18N.get(R.string.areYouSure));
                box.setButtonText1(I18N.get(R.string.yes));
                // Only the Yes button gets a handler; it deletes all profiles first and then the
                // settings, and it does not rebuild any menu.
                box.setButtonClick1(new Event() {
                    @Override
                    public void execute() throws Exception {
                        ProfileManager.instance.deleteAllProfiles();
                        SettingsManager.instance.deleteSettings();
                    }
                });
                box.setButtonText2(I18N.get(R.string.no));
                view.showMessageBox(box);
            }
        });
        menu.addMenuItem(x2);

        return menu;
    }

    /**
     * Builds the dictionary menu from the current settings, with the same rebuild-on-back pattern
     * as the other builders.
     */
    private Menu getDictionariesMenu(final MenuView view, final Event backEvent) throws Exception {
        Menu menu = new Menu(view);
        menu.setBackEvent(backEvent);
        menu.setTitle(I18N.get(R.string.dictionaries));

        final Event commonBackEvent = new Event() {
            @Override
            public void execute() throws Exception {
                view.previousMenu(getDictionariesMenu(view, backEvent));
            }
        };


        final Switch s = new Switch();
        s.setText(I18N.get(R.string.enableDictionary));
        // dictionaryEnabled is an int flag; the switch is on only when it equals exactly 1.
        s.setChecked(SettingsManager.instance.getSettings().dictionaryEnabled == 1);
        s.setClickEvent(new Event() {
            @Override
            public void execute() throws Exception {
                // Writes 1 or 0 from the switch state and persists it through DataStore.
                SettingsManager.instance.getSettings().dictionaryEnabled = s.isChecked() ? 1 : 0;
                saveSettings();
            }
        });
        menu.addMenuItem(s);


        // The row's comment shows the stored dictionary path as it was when the menu was built.
        final Label x = new Label();
        x.setIcon(UI.getImage("enru"));
        x.setText(I18N.get(R.string.enruDictionary));
        x.setComment(SettingsManager.instance.getSettings().enruFile);
        x.setExpandable(true);
        x.setClickEvent(new Event() {
            @Override
            public void execute() throws Exception {
                FileSystemMenu fs = new FileSystemMenu();
                fs.setSelectFolderMode(false);
                fs.setShowFiles(true);
                // Restricts the browser to names matching ".dic", with files shown and folder
                // selection off.
                List<String> filter = new ArrayList<>();
                filter.add(".dic");
                fs.setFilter(filter);
                fs.setFileSelectedEvent(new FileSelectedEvent() {
                    @Override
                    public void execute(FileEntity file, Event fileBackEvent) throws Exception {
                        // Stores the chosen file's path, saves the settings, and then returns to a
                        // rebuilt dictionary menu.
                        SettingsManager.instance.getSettings().enruFile = file.getPath();
                        SettingsManager.instance.saveSettings();
                        try {
                            commonBackEvent.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                view.nextMenu(fs.getRootMenu(view, commonBackEvent));
            }
        });
        menu.addMenuItem(x);


        return menu;
    }

    /**
     * Two single-choice selects, one for the menu-mode orientation and one for the book-mode
     * orientation; both offer the same five options.
     */
    private Menu getOrientationMenu(final MenuView view, final Event backEvent) throws Exception {
        Menu menu = new Menu(view);
        menu.setBackEvent(backEvent);
        menu.setTitle(I18N.get(R.string.displayOrientation));
        menu.setIcon(UI.getImage(R.drawable.gear));

        final Event commonBackEvent = new Event() {
            @Override
            public void execute() throws Exception {
                view.previousMenu(getOrientationMenu(view, backEvent));
            }
        };

        final Select s = new Select(view);
        s.setText(I18N.get(R.string.menuModeOrientation));
        s.setMultiselect(false);

        // Assigning the field directly makes closing the select rebuild the orientation menu, so
        // it shows the new choice.
        s.backEvent = commonBackEvent;

        // 12345 is the value stored for the accelerometer choice; the other four values are
        // rotation angles in degrees.
        s.addItem(I18N.get(R.string.accelerometer), new Integer(12345));
        s.addItem(I18N.get(R.string.rotate0), new Integer(0));
        s.addItem(I18N.get(R.string.rotate90), new Integer(90));
        s.addItem(I18N.get(R.string.rotate180), new Integer(180));
        s.addItem(I18N.get(R.string.rotate270), new Integer(270));

        // Preselects the option whose value equals the stored rotateMenu.
        s.addSelectedItem(new Integer(SettingsManager.instance.getSettings().rotateMenu));
        s.setCompleteSelectionEvent(new Event() {
            @Override
            public void execute() throws Exception {
                // With multiselect off, getSelectedItem gives the one chosen Integer, which is
                // unboxed here.
                int value = (Integer) s.getSelectedItem();
                SettingsManager.instance.getSettings().rotateMenu = value;
                saveSettings();
                // The menu orientation is applied at once through RotateManager; the book
                // orientation below is only saved.
                RotateManager.rotate(value);
            }
        });
        menu.addMenuItem(s);


        final Select s1 = new Select(view);
        s1.setText(I18N.get(R.string.bookModeOrientation));
        s1.setMultiselect(false);

        s1.backEvent = commonBackEvent;

        s1.addItem(I18N.get(R.string.accelerometer), new Integer(12345));
        s1.addItem(I18N.get(R.string.rotate0), new Integer(0));
        s1.addItem(I18N.get(R.string.rotate90), new Integer(90));
        s1.addItem(I18N.get(R.string.rotate180), new Integer(180));
        s1.addItem(I18N.get(R.string.rotate270), new Integer(270));

        // Preselects the option matching the stored rotateBook value.
        s1.addSelectedItem(new Integer(SettingsManager.instance.getSettings().rotateBook));
        s1.setCompleteSelectionEvent(new Event() {
            @Override
            public void execute() throws Exception {
                int value = (Integer) s1.getSelectedItem();
                SettingsManager.instance.getSettings().rotateBook = value;
                saveSettings();
            }
        });
        menu.addMenuItem(s1);

        return menu;
    }

    /**
     * Persists the shared settings object directly through DataStore.
     */
    private void saveSettings() throws Exception {
        DataStore.saveOrUpdateObject(SettingsManager.instance.getSettings());
    }
}
