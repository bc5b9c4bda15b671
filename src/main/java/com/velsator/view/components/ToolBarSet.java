/*
 * Builds the button lists that the book view's toolbar shows: a base set for reading, a shorter
 * one for preview, and submenus for profiles, paging modes and rotation. Buttons that open a
 * submenu build its list inside their handler and pass it to bookView.newToolbarMenu, so each
 * submenu reflects the settings at the moment of the tap. In every submenu the active choice is
 * toggled and gets no onClick, so ToolBar.click skips it; each other choice applies its value, and
 * the profile and mode choices then hide the toolbar. A profile button appears only when more than
 * one profile exists.
 */
package com.velsator.view.components;

import com.velsator.R;
import com.velsator.managers.ProfileManager;
import com.velsator.managers.RotateManager;
import com.velsator.managers.SettingsManager;
import com.velsator.menu.Event;
import com.velsator.objects.Button;
import com.velsator.objects.Profile;
import com.velsator.utils.UI;
import com.velsator.view.BookView;

import java.util.ArrayList;
import java.util.List;

public class ToolBarSet {
  /**
   * Returns bookmark, search, rotate and paging buttons in that order, plus a fifth profile button
   * when there are two or more profiles.
   */
  public static List<Button> getBaseSet(final BookView bookView) throws Exception {
    List<Button> set = new ArrayList<Button>();
    // make bookmark button
    Button bookmark = new Button();
    bookmark.setImage(UI.getImage(R.drawable.bookmark));
    bookmark.onClick = new Event() {
      @Override
      public void execute() throws Exception {
        // The bookmark is added before the toolbar is hidden; search, rotate and paging leave the
        // toolbar open.
        bookView.addBookmark();
        bookView.hideToolbar();
      }
    };
    set.add(bookmark);
    // make search button
    Button search = new Button();
    search.setImage(UI.getImage(R.drawable.search));
    search.onClick = new Event() {
      @Override
      public void execute() throws Exception {
        bookView.search();
      }
    };
    set.add(search);
    // make rotate button
    Button rotate = new Button();
    rotate.setImage(UI.getImage(R.drawable.rotate));
    rotate.onClick = new Event() {
      @Override
      public void execute() throws Exception {
        // The rotate submenu is built at tap time from the current rotation and setting.
        bookView.newToolbarMenu(getRotateMenu(bookView));
      }
    };
    set.add(rotate);
    // make mode button
    Button paging = new Button();
    paging.setImage(UI.getImage(R.drawable.paging));
    paging.onClick = new Event() {
      @Override
      public void execute() throws Exception {
        bookView.newToolbarMenu(getBookViewModes(bookView));
      }
    };
    set.add(paging);
    // make profiles button
    List<Profile> profiles = ProfileManager.instance.getProfiles();
    // if there are more than 1 profile
    if (profiles.size() > 1) {
      Button item = new Button();
      // get current profile
      item.setImage(ProfileManager.instance.getActiveProfile().getIcon());
      item.onClick = new Event() {
        @Override
        public void execute() throws Exception {
          // show profiles
          bookView.newToolbarMenu(getBookViewProfiles(bookView));
        }
      };
      set.add(item);
    }
    return set;
  }

  /**
   * Preview offers close and paging plus the optional profile button, without bookmark, search or
   * rotate.
   */
  public static List<Button> getBaseSetForPreview(final BookView bookView) throws Exception {
    List<Button> set = new ArrayList<Button>();
    // make close button
    Button close = new Button();
    close.setImage(UI.getImage("close"));
    close.onClick = new Event() {
      @Override
      public void execute() throws Exception {
        // The view is closed with a null argument.
        bookView.close(null);
      }
    };
    set.add(close);
    // make mode button
    Button paging = new Button();
    paging.setImage(UI.getImage(R.drawable.paging));
    paging.onClick = new Event() {
      @Override
      public void execute() throws Exception {
        bookView.newToolbarMenu(getBookViewModes(bookView));
      }
    };
    set.add(paging);
    // make profiles button
    List<Profile> profiles = ProfileManager.instance.getProfiles();
    // if there are more than 1 profile
    if (profiles.size() > 1) {
      Button item = new Button();
      // get current profile
      item.setImage(ProfileManager.instance.getActiveProfile().getIcon());
      item.onClick = new Event() {
        @Override
        public void execute() throws Exception {
          // show profiles
          bookView.newToolbarMenu(getBookViewProfiles(bookView));
        }
      };
      set.add(item);
    }
    return set;
  }

  /**
   * BookView profile choice
   * 
   * @param bookView -
   *          BookView, which constructing buttons
   * @return List of buttons, containing profiles: active profile is selected,
   *         icons
   */
  private static List<Button> getBookViewProfiles(final BookView bookView) throws Exception {
    List<Button> set = new ArrayList<Button>();
    List<Profile> profiles = ProfileManager.instance.getProfiles();
    Button item;
    // One button per profile, in the order ProfileManager returns them.
    for (final Profile profile : profiles) {
      item = new Button();
      item.setImage(profile.getIcon());
      // Profiles are matched by id; the active one is toggled and gets no handler.
      if (ProfileManager.instance.getActiveProfile().getId() == profile.getId()) {
        item.setToggled(true);
      } else {
        item.onClick = new Event() {
          @Override
          public void execute() throws Exception {
            // The manager's active profile is changed before the view applies it, then the toolbar
            // closes.
            ProfileManager.instance.activateProfile(profile);
            bookView.changeProfile(profile);
            bookView.hideToolbar();
          }
        };
      }
      set.add(item);
    }
    return set;
  }

  /**
   * BookView paging mode choice
   * 
   * @param bookView -
   *          BookView object, which is constructing buttons
   * @return List of buttons, containing modes: active mode is disabled and
   *         toggled, icons
   */
  private static List<Button> getBookViewModes(final BookView bookView) throws Exception {
    List<Button> set = new ArrayList<Button>();
    // Setting values 1, 2 and 3 belong to the vertical, horizontal and flip buttons; any other
    // value toggles none and leaves all three clickable.
    int mode = SettingsManager.instance.getSettings().pagingMode;
    // vertical
    Button item = new Button();
    item.setImage(UI.getImage(R.drawable.scroll_vertical));
    if (mode == 1) {
      item.setToggled(true);
    } else {
      item.onClick = new Event() {
        @Override
        public void execute() throws Exception {
          bookView.changeMode(1);
          bookView.hideToolbar();
        }
      };
    }
    set.add(item);
    // horizontal
    item = new Button();
    item.setImage(UI.getImage(R.drawable.scroll_horizontal));
    if (mode == 2) {
      item.setToggled(true);
    } else {
      item.onClick = new Event() {
        @Override
        public void execute() throws Exception {
          bookView.changeMode(2);
          bookView.hideToolbar();
        }
      };
    }
    set.add(item);
    // flip
    item = new Button();
    item.setImage(UI.getImage(R.drawable.flip));
    if (mode == 3) {
      item.setToggled(true);
    } else {
      item.onClick = new Event() {
        @Override
        public void execute() throws Exception {
          bookView.changeMode(3);
          bookView.hideToolbar();
        }
      };
    }
    set.add(item);
    // Always three buttons, in the order vertical, horizontal, flip.
    return set;
  }

  private static List<Button> getRotateMenu(final BookView bookView) throws Exception {
    List<Button> set = new ArrayList<Button>();
    // rotate is the current rotation and decides icons; setRotate is the stored setting and
    // decides which button is toggled.
    int rotate = RotateManager.getCurrentRotate();
    int setRotate = SettingsManager.instance.getSettings().rotateBook;

    // ROTATE AUTO
    Button item = new Button();
    item.setImage(UI.getImage(R.drawable.rotate));
    // 12345 is the setting value the auto button checks and passes to bookView.rotate.
    if (setRotate == 12345) {
      item.setToggled(true);
    } else {
      item.onClick = new Event() {
        @Override
        public void execute() throws Exception {
          bookView.rotate(12345);
        }
      };
    }
    set.add(item);

    // ROTATE 0
    item = new Button();
    // Icons show the turn from the current rotation to this button's target, (target - rotate) mod
    // 360; e.g. target 0 with current 90 shows rotate_270. A rotate other than 0, 90, 180 or 270
    // leaves the button without an image.
    if (rotate == 0)
      item.setImage(UI.getImage(R.drawable.rotate_0));
    if (rotate == 90)
      item.setImage(UI.getImage(R.drawable.rotate_270));
    if (rotate == 180)
      item.setImage(UI.getImage(R.drawable.rotate_180));
    if (rotate == 270)
      item.setImage(UI.getImage(R.drawable.rotate_90));

    // Toggling follows the stored setting, so with the auto setting all four fixed angles stay
    // clickable.
    if (setRotate == 0) {
      item.setToggled(true);
    } else {
      item.onClick = new Event() {
        @Override
        public void execute() throws Exception {
          bookView.rotate(0);
        }
      };
    }
    set.add(item);

    // ROTATE 90
    item = new Button();
    // Target 90: current 0 gives 90, current 180 gives (90 - 180 + 360) = 270.
    if (rotate == 0)
      item.setImage(UI.getImage(R.drawable.rotate_90));
    if (rotate == 90)
      item.setImage(UI.getImage(R.drawable.rotate_0));
    if (rotate == 180)
      item.setImage(UI.getImage(R.drawable.rotate_270));
    if (rotate == 270)
      item.setImage(UI.getImage(R.drawable.rotate_180));

    if (setRotate == 90) {
      item.setToggled(true);
    } else {
      item.onClick = new Event() {
        @Override
        public void execute() throws Exception {
          bookView.rotate(90);
        }
      };
    }
    set.add(item);

    // ROTATE 180
    item = new Button();
    // Target 180: current 90 gives 90, current 270 gives 270.
    if (rotate == 0)
      item.setImage(UI.getImage(R.drawable.rotate_180));
    if (rotate == 90)
      item.setImage(UI.getImage(R.drawable.rotate_90));
    if (rotate == 180)
      item.setImage(UI.getImage(R.drawable.rotate_0));
    if (rotate == 270)
      item.setImage(UI.getImage(R.drawable.rotate_270));

    if (setRotate == 180) {
      item.setToggled(true);
    } else {
      item.onClick = new Event() {
        @Override
        public void execute() throws Exception {
          bookView.rotate(180);
        }
      };
    }
    set.add(item);

    // ROTATE 270
    item = new Button();
    // Target 270: current 90 gives 180, current 180 gives 90.
    if (rotate == 0)
      item.setImage(UI.getImage(R.drawable.rotate_270));
    if (rotate == 90)
      item.setImage(UI.getImage(R.drawable.rotate_180));
    if (rotate == 180)
      item.setImage(UI.getImage(R.drawable.rotate_90));
    if (rotate == 270)
      item.setImage(UI.getImage(R.drawable.rotate_0));

    if (setRotate == 270) {
      item.setToggled(true);
    } else {
      item.onClick = new Event() {
        @Override
        public void execute() throws Exception {
          bookView.rotate(270);
        }
      };
    }
    set.add(item);

    // Always five buttons: auto, then 0, 90, 180 and 270; none of their handlers hides the
    // toolbar.
    return set;
  }
}
