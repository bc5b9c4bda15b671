/*
 * Builds the Button lists for each menu. Every entry gets an icon from BitmapLoader or a profile
 * image, and usually a listener bound to the reader controller. The main and navigation lists add
 * a profile entry only when more than one profile exists. The scroll-mode and style lists mark the
 * current choice as toggled and give it no listener, so only the other choices act when tapped.
 */
package com.velsator.radialmenu;

import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.model.Button;
import com.velsator.model.Profile;
import com.velsator.reader.ReaderController;
import com.velsator.library.SettingsHolder;
import com.velsator.library.StyleManager;

import java.util.ArrayList;
import java.util.List;

public final class RadialMenuItems {

    /**
     * Four fixed entries come first, and a fifth, showing the active profile's image, is added
     * only when StyleManager holds at least two profiles.
     */
    public static List mainMenuItems(final ReaderController host) throws IllegalAccessException, InstantiationException {
        List items = new ArrayList();

        Button item = new Button();
        item.setIcon(BitmapLoader.load(R.drawable.bookmark));
        item.listener = new RefreshAction(host);
        items.add(item);

        item = new Button();
        item.setIcon(BitmapLoader.load(R.drawable.search));
        item.listener = new PrintAction(host);
        items.add(item);

        item = new Button();
        item.setIcon(BitmapLoader.load(R.drawable.rotate));
        item.listener = new RotateMenuAction(host);
        items.add(item);

        item = new Button();
        item.setIcon(BitmapLoader.load(R.drawable.paging));
        item.listener = new ShowContentsAction(host);
        items.add(item);

        if (StyleManager.INSTANCE.getProfiles().size() > 1) {
            item = new Button();
            item.setIcon(StyleManager.INSTANCE.getActiveProfile().getImage());
            item.listener = new ShowHistoryAction(host);
            items.add(item);
        }
        return items;
    }

    /**
     * Two or three entries; the optional third shows the active profile's image and replaces the
     * items with the style list through OpenMenuAction.
     */
    public static List navigationMenuItems(final ReaderController host) throws IllegalAccessException, InstantiationException {
        List items = new ArrayList();

        Button item = new Button();
        item.setIcon(BitmapLoader.load("close"));
        item.listener = new CloseAction(host);
        items.add(item);

        item = new Button();
        item.setIcon(BitmapLoader.load(R.drawable.paging));
        item.listener = new ShowBookmarksAction(host);
        items.add(item);

        if (StyleManager.INSTANCE.getProfiles().size() > 1) {
            item = new Button();
            item.setIcon(StyleManager.INSTANCE.getActiveProfile().getImage());
            item.listener = new OpenMenuAction(host);
            items.add(item);
        }

        return items;
    }

    // the current scroll mode is shown checked instead of getting an action
    static List scrollModeItems(final ReaderController host) throws IllegalAccessException, InstantiationException {
        List items = new ArrayList();
        // Modes 1, 2 and 3 match the vertical, horizontal and flip entries in order; any other
        // value leaves all three with listeners and none toggled.
        int scrollMode = SettingsHolder.INSTANCE.getSettings().scrollMode;

        Button item = new Button();
        item.setIcon(BitmapLoader.load(R.drawable.scroll_vertical));
        if (scrollMode == 1) {
            item.setToggled(true);
        } else {
            item.listener = new ModeOneTask(host);
        }
        items.add(item);

        item = new Button();
        item.setIcon(BitmapLoader.load(R.drawable.scroll_horizontal));
        if (scrollMode == 2) {
            item.setToggled(true);
        } else {
            item.listener = new ModeTwoTask(host);
        }
        items.add(item);

        item = new Button();
        item.setIcon(BitmapLoader.load(R.drawable.flip));
        if (scrollMode == 3) {
            item.setToggled(true);
        } else {
            item.listener = new ModeThreeTask(host);
        }
        items.add(item);

        return items;
    }

    static List styleItems(final ReaderController host) throws IllegalAccessException, InstantiationException {
        List items = new ArrayList();
        // Profiles are matched to the active one by id rather than by reference; if ids repeat,
        // every matching entry is toggled and gets no listener.
        for (Profile style : (List<Profile>) StyleManager.INSTANCE.getProfiles()) {
            Button b = new Button();
            b.setIcon(style.getImage());
            if (StyleManager.INSTANCE.getActiveProfile().getId() == style.getId()) {
                b.setToggled(true);
            } else {
                b.listener = new SelectItemAction(style, host);
            }
            items.add(b);
        }
        return items;
    }
}
