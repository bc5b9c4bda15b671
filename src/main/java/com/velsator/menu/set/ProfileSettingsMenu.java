/*
 * Builds the nested menus for managing reader profiles: listing, creating, copying, renaming,
 * activating and deleting them, picking their icon, and editing each profile's background color,
 * light level and per-style font and layout. Each method builds a fresh Menu whose items carry
 * Event callbacks. Forward navigation uses view.nextMenu, and each level hands its children a
 * commonBackEvent that rebuilds that same level through view.previousMenu, so going back shows
 * current data. Callbacks mutate the captured Profile or BookStyle in place and persist at once
 * through ProfileManager.instance, with saveProfile or saveStyle.
 */
package com.velsator.menu.set;

import android.text.InputType;

import com.velsator.R;
import com.velsator.managers.FontManager;
import com.velsator.managers.I18N;
import com.velsator.managers.LightManager;
import com.velsator.managers.ProfileManager;
import com.velsator.menu.Event;
import com.velsator.menu.Input;
import com.velsator.menu.Label;
import com.velsator.menu.Menu;
import com.velsator.menu.Select;
import com.velsator.menu.Separator;
import com.velsator.menu.Switch;
import com.velsator.objects.BookFont;
import com.velsator.objects.BookStyle;
import com.velsator.objects.Profile;
import com.velsator.utils.MessageBox;
import com.velsator.utils.UI;
import com.velsator.utils.Utils;
import com.velsator.view.MenuView;

import java.util.List;

/**
 * Holds no fields; every menu is rebuilt from ProfileManager data on each call, so no menu object
 * outlives a navigation step.
 */
public class ProfileSettingsMenu {

	/**
	 * Top-level profile list; backEvent leaves the list, while children get commonBackEvent so
	 * that returning after a create, rename, activate or delete rebuilds the list from the
	 * manager's current profiles. Not to be confused with the three-argument overload, which edits
	 * one profile's settings.
	 */
	public Menu getProfileSettingsMenu(final MenuView view, final Event backEvent) throws Exception {

		// The recursive call runs only when the event fires, not while this menu is built, so
		// construction does not loop; each firing produces a brand-new list.
		final Event commonBackEvent = new Event() {
			@Override
			public void execute() throws Exception {
				view.previousMenu(getProfileSettingsMenu(view, backEvent));
			}
		};

		Menu menu = new com.velsator.menu.Menu(view);
		menu.setBackEvent(backEvent);
		menu.setTitle(I18N.get(R.string.profiles));
		menu.setIcon(UI.getImage(R.drawable.books));

		Label l = new Label();
		l.setText(I18N.get(R.string.createNewProfile));
		l.setIcon(UI.getImage(R.drawable.profiles));
		l.setSecondIcon(UI.getImage(R.drawable.plus));
		l.setExpandable(true);
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				view.nextMenu(getCreateNewProfileMenu(view, commonBackEvent));
			}
		});
		menu.addMenuItem(l);

		Separator s = new Separator();
		s.setText(I18N.get(R.string.profiles));
		menu.addMenuItem(s);

		// With no profiles the menu holds only the create label and the separator; the active
		// profile is marked by a comment rather than a separate item.
		List<Profile> profiles = ProfileManager.instance.getProfiles();
		// The loop variable is final so each anonymous click handler captures its own profile
		// rather than the last one iterated.
		for (final Profile profile : profiles) {
			l = new Label();
			l.setText(profile.name);
			l.setIcon(profile.getIcon());
			if (profile.active) {
				l.setComment(I18N.get(R.string.active));
			}
			l.setExpandable(true);
			l.setClickEvent(new Event() {
				@Override
				public void execute() throws Exception {
					view.nextMenu(getProfileMenu(view, commonBackEvent, profile));
				}
			});
			menu.addMenuItem(l);
		}

		return menu;
	}

	/**
	 * Per-profile action menu; its backEvent is the list's rebuild event, so activate and delete
	 * return to a freshly built list.
	 */
	private Menu getProfileMenu(final MenuView view, final Event backEvent, final Profile profile) {

		// Rebuilds this menu on return, so a new icon or title chosen in a child menu is shown.
		final Event commonBackEvent = new Event() {
			@Override
			public void execute() throws Exception {
				view.previousMenu(getProfileMenu(view, backEvent, profile));
			}
		};

		Menu menu = new Menu(view);
		menu.setBackEvent(backEvent);
		menu.setTitle(I18N.get(R.string.profile) + ": " + profile.name);

		menu.setIcon(profile.getIcon());

		Label l = new Label();
		l.setText(I18N.get(R.string.changeSettings));
		l.setExpandable(true);
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				view.nextMenu(getProfileSettingsMenu(view, commonBackEvent, profile));
			}
		});
		menu.addMenuItem(l);

		// Renaming happens in place: the typed text replaces profile.name, is saved, and the menu
		// is rebuilt so the title line picks up the new name.
		Input i = new Input();
		i.setText(I18N.get(R.string.rename));
		i.setValue(profile.name);
		i.setOnEnter(new Event() {
			@Override
			public void execute() throws Exception {
				profile.name = i.getValue();
				ProfileManager.instance.saveProfile(profile);
				// The rebuilt menu receives the original backEvent, not commonBackEvent, so
				// leaving it still returns to the profile list rather than to this menu.
				view.updateMenu(getProfileMenu(view, backEvent, profile));
			}
		});
		menu.addMenuItem(i);

		l = new Label();
		l.setText(I18N.get(R.string.chooseProfilePicture));
		l.setIcon(profile.getIcon());
		l.setExpandable(true);
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				view.nextMenu(getProfileIconMenu(view, commonBackEvent, profile));
			}
		});
		menu.addMenuItem(l);

		// Activate is offered only for inactive profiles; after ProfileManager switches the active
		// one, backEvent rebuilds the list so the "active" comment moves.
		if (!profile.active) {
			l = new Label();
			l.setText(I18N.get(R.string.activate));
			l.setClickEvent(new Event() {
				@Override
				public void execute() throws Exception {
					ProfileManager.instance.activateProfile(profile);
					backEvent.execute();
				}
			});
			menu.addMenuItem(l);
		}

		// The default profile gets no delete item; for others, deletion waits for confirmation in
		// a MessageBox.
		if (!profile.isDefaltProfile()) {
			l = new Label();
			l.setText(I18N.get(R.string.delete));
			l.setClickEvent(new Event() {
				@Override
				public void execute() throws Exception {
					MessageBox box = new MessageBox(view);
					box.setTitle(I18N.get(R.string.deleteProfile, profile.name));
					box.setText(I18N.get(R.string.deleteProfileConfirmation, profile.name));

					box.setButtonText1(I18N.get(R.string.yes));

					// Only the "yes" button is given an action; deletion happens there and is
					// followed by a rebuild of the profile list.
					box.setButtonClick1(new Event() {
						@Override
						public void execute() throws Exception {
							ProfileManager.instance.deleteProfile(profile);
							backEvent.execute();
						}
					});

					box.setButtonText2(I18N.get(R.string.no));

					view.showMessageBox(box);
				}
			});
			menu.addMenuItem(l);
		}

		return menu;

	}

	/**
	 * Each entry writes a drawable name into profile.imageName, saves, and runs backEvent, which
	 * is the profile menu's rebuild event, so the parent is redrawn with the new icon. The strings
	 * stored match the drawable used for the entry, e.g. "rate" for the Star entry; display texts
	 * here are fixed English rather than I18N lookups.
	 */
	private Menu getProfileIconMenu(MenuView view, final Event backEvent, final Profile profile) {
		Menu menu = new Menu(view);
		menu.setBackEvent(backEvent);
		menu.setTitle(I18N.get(R.string.chooseProfilePicture));

		Label l = new Label();
		l.setIcon(UI.getImage(R.drawable.person));
		l.setText("Personal");
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				profile.imageName = "person";
				ProfileManager.instance.saveProfile(profile);
				backEvent.execute();
			}
		});
		menu.addMenuItem(l);

		l = new Label();
		l.setIcon(UI.getImage(R.drawable.sun));
		l.setText("Day");
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				profile.imageName = "sun";
				ProfileManager.instance.saveProfile(profile);
				backEvent.execute();
			}
		});
		menu.addMenuItem(l);

		l = new Label();
		l.setIcon(UI.getImage(R.drawable.moon));
		l.setText("Night");
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				profile.imageName = "moon";
				ProfileManager.instance.saveProfile(profile);
				backEvent.execute();
			}
		});
		menu.addMenuItem(l);

		l = new Label();
		l.setIcon(UI.getImage(R.drawable.heart));
		l.setText("Heart");
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				profile.imageName = "heart";
				ProfileManager.instance.saveProfile(profile);
				backEvent.execute();
			}
		});
		menu.addMenuItem(l);

		l = new Label();
		l.setIcon(UI.getImage(R.drawable.rate));
		l.setText("Star");
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				profile.imageName = "rate";
				ProfileManager.instance.saveProfile(profile);
				backEvent.execute();
			}
		});
		menu.addMenuItem(l);

		l = new Label();
		l.setIcon(UI.getImage(R.drawable.bus));
		l.setText("Bus");
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				profile.imageName = "bus";
				ProfileManager.instance.saveProfile(profile);
				backEvent.execute();
			}
		});
		menu.addMenuItem(l);

		l = new Label();
		l.setIcon(UI.getImage(R.drawable.home));
		l.setText("Home");
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				profile.imageName = "home";
				ProfileManager.instance.saveProfile(profile);
				backEvent.execute();
			}
		});
		menu.addMenuItem(l);

		l = new Label();
		l.setIcon(UI.getImage(R.drawable.phone));
		l.setText("Phone");
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				profile.imageName = "phone";
				ProfileManager.instance.saveProfile(profile);
				backEvent.execute();
			}
		});
		menu.addMenuItem(l);

		l = new Label();
		l.setIcon(UI.getImage(R.drawable.world));
		l.setText("World");
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				profile.imageName = "world";
				ProfileManager.instance.saveProfile(profile);
				backEvent.execute();
			}
		});
		menu.addMenuItem(l);

		return menu;
	}

	/**
	 * Creation menu; backEvent is the list's rebuild event, so a newly saved profile appears in
	 * the list on return.
	 */
	private Menu getCreateNewProfileMenu(final MenuView view, final Event backEvent) {

		final Event commonBackEvent = new Event() {
			@Override
			public void execute() throws Exception {
				view.previousMenu(getCreateNewProfileMenu(view, backEvent));
			}
		};

		Menu menu = new Menu(view);
		menu.setBackEvent(backEvent);
		menu.setTitle(I18N.get(R.string.newProfile));

		// The input is prefilled with the localized word for profile; on enter a new Profile is
		// constructed with only its name set, saved, and the list is rebuilt.
		Input i = new Input();
		i.setText(I18N.get(R.string.newProfile));
		i.setIcon(UI.getImage(R.drawable.profiles));
		i.setSecondIcon(UI.getImage(R.drawable.plus));
		i.setComment(I18N.get(R.string.newProfileBasedOnDefaultSettings));
		i.setValue(I18N.get(R.string.profile));
		i.setOnEnter(new Event() {
			@Override
			public void execute() throws Exception {
				Profile profile = new Profile();
				profile.name = i.getValue();
				ProfileManager.instance.saveProfile(profile);
				backEvent.execute();
			}
		});
		menu.addMenuItem(i);

		// Copying opens a second level whose back event rebuilds this creation menu.
		Label l = new Label();
		l.setText(I18N.get(R.string.copyProfile));
		l.setIcon(UI.getImage(R.drawable.profiles));
		l.setSecondIcon(UI.getImage(R.drawable.plus));
		l.setComment(I18N.get(R.string.copyProfileComment));
		l.setExpandable(true);
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				view.nextMenu(getProfileCopyMenu(view, commonBackEvent));
			}
		});
		menu.addMenuItem(l);

		return menu;
	}

	/**
	 * One input per existing profile, prefilled with the source name; the entered text becomes the
	 * copy's name.
	 */
	private Menu getProfileCopyMenu(final MenuView view, final Event backEvent) throws Exception {

		Menu menu = new Menu(view);
		menu.setBackEvent(backEvent);
		menu.setTitle(I18N.get(R.string.copyProfile));

		List<Profile> profiles = ProfileManager.instance.getProfiles();
		for (final Profile profile : profiles) {
			// Declared as an Input despite the name l; the handler reads this particular input's
			// value when enter is pressed.
			Input l = new Input();
			l.setText(profile.name);
			l.setValue(profile.name);
			l.setIcon(profile.getIcon());
			l.setOnEnter(new Event() {
				@Override
				public void execute() throws Exception {
					// After the copy is stored, backEvent rebuilds the creation menu and
					// view.back() is called, in that order.
					ProfileManager.instance.copyProfile(profile, l.getValue());
					backEvent.execute();
					view.back();
				}
			});
			menu.addMenuItem(l);
		}
		return menu;
	}

	/**
	 * Settings for one profile: book styles, background color and light control; commonBackEvent
	 * rebuilds this menu so the color box reflects a changed color on return.
	 */
	public Menu getProfileSettingsMenu(final MenuView view, final Event backEvent, final Profile profile) {

		final Event commonBackEvent = new Event() {
			@Override
			public void execute() throws Exception {
				view.previousMenu(getProfileSettingsMenu(view, backEvent, profile));
			}
		};

		Menu m = new com.velsator.menu.Menu(view);
		m.setBackEvent(backEvent);
		m.setTitle(I18N.get(R.string.profilesSettings));
		m.setIcon(UI.getImage(R.drawable.books));

		Label l = new Label();
		l.setText(I18N.get(R.string.bookStyles));
		l.setIcon(UI.getImage(R.drawable.style));
		l.setExpandable(true);
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				view.nextMenu(getBookStylesMenu(view, commonBackEvent, profile));
			}
		});
		m.addMenuItem(l);

		l = new Label();
		l.setText(I18N.get(R.string.backgroundColor));
		l.setExpandable(true);
		// The color box shows the color at build time; it only updates when this menu is rebuilt.
		l.setColorBox(profile.backgroundColor);
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				// A new ColorMenu per click; the first Event is its selection callback, which
				// reads getSelectedColor and saves the profile, and commonBackEvent is its way
				// back; the last argument is the starting color.
				final ColorMenu colorMenu = new ColorMenu();
				view.nextMenu(colorMenu.getColorMenu(new Event() {
					@Override
					public void execute() throws Exception {
						profile.backgroundColor = colorMenu.getSelectedColor();
						ProfileManager.instance.saveProfile(profile);
					}
				}, commonBackEvent, view, profile.backgroundColor));
			}
		});
		m.addMenuItem(l);

		l = new Label();
		l.setText(I18N.get(R.string.lightControl));
		l.setIcon(UI.getImage(R.drawable.light));
		l.setExpandable(true);
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				view.nextMenu(getLightControlMenu(view, commonBackEvent, profile));
			}
		});
		m.addMenuItem(l);

		return m;
	}

	/**
	 * Single-choice selector for profile.light; picking a value saves it, applies it live for the
	 * active profile, and rebuilds this menu with the new selection.
	 */
	private Menu getLightControlMenu(MenuView view, final Event backEvent, final Profile profile) {

		Menu menu = new Menu(view);
		menu.setBackEvent(backEvent);
		menu.setTitle(I18N.get(R.string.lightControl));

		final Select s = new Select(view);
		s.setText(I18N.get(R.string.intensivity));
		s.setMultiselect(false);
		// Produces 10 items, i = 100, 90, ..., 10, labelled "100%" down to "10%"; values are
		// Integers so getSelectedItem can be cast back, e.g. light 70 preselects "70%".
		for (int i = 100; i >= 10; i -= 10) {
			s.addItem(i + "%", new Integer(i));
		}
		s.addSelectedItem(new Integer(profile.light));
		s.setCompleteSelectionEvent(new Event() {
			@Override
			public void execute() throws Exception {
				int value = (Integer) s.getSelectedItem();
				profile.light = value;
				ProfileManager.instance.saveProfile(profile);

				// Only the active profile's level is pushed to LightManager here; for an inactive
				// profile the value is just stored.
				if (profile.active) {
					LightManager.setLight(value);
				}

				// Rebuilds the light menu itself, keeping the same backEvent, so the selector
				// shows the saved value.
				view.previousMenu(getLightControlMenu(view, backEvent, profile));
			}
		});
		menu.addMenuItem(s);

		return menu;
	}

	/**
	 * Lists profile.styles in index order, one expandable label per style; an empty list yields a
	 * menu with only its title.
	 */
	private Menu getBookStylesMenu(final MenuView view, final Event backEvent, final Profile profile) {
		final Event commonBackEvent = new Event() {
			@Override
			public void execute() throws Exception {
				// Rebuilds the style list, so a child returning here sees style names from the
				// live profile.
				view.previousMenu(getBookStylesMenu(view, backEvent, profile));
			}
		};
		Menu m = new com.velsator.menu.Menu(view);
		m.setBackEvent(backEvent);
		m.setTitle(I18N.get(R.string.bookStyles));

		final List<BookStyle> styles = profile.styles;
		for (int i = 0; i < styles.size(); i++) {
			final BookStyle style = styles.get(i);
			Label l = new Label();
			l.setText(style.name);
			l.setExpandable(true);
			l.setClickEvent(new Event() {
				@Override
				public void execute() throws Exception {
					view.nextMenu(getMenuForStyleBlock(view, commonBackEvent, style, profile));
				}
			});
			m.addMenuItem(l);
		}

		return m;
	}

	/**
	 * Editor for one BookStyle: font face, size, color, bold, italic, underline, strikeout,
	 * alignment, line spacing and left and right padding; each control saves as soon as it
	 * changes.
	 */
	private Menu getMenuForStyleBlock(final MenuView view, final Event backEvent, final BookStyle style, final Profile profile) throws Exception {

		final Event commonBackEvent = new Event() {
			@Override
			public void execute() throws Exception {
				view.previousMenu(getMenuForStyleBlock(view, backEvent, style, profile));
			}
		};

		Menu m = new com.velsator.menu.Menu(view);
		m.setBackEvent(backEvent);
		m.setTitle(style.name + " " + I18N.get(R.string.style));

		Separator s = new Separator();
		s.setText(I18N.get(R.string.font));
		m.addMenuItem(s);

		final Select fontSwitch = new Select(view);
		fontSwitch.setText(I18N.get(R.string.font));
		fontSwitch.setIcon(UI.getImage("font"));
		fontSwitch.setMultiselect(false);

		// Fonts are keyed by path: items carry f.getPath() as value, the current font is
		// preselected by its path, and the selected path is later handed to getFontByKey.
		for (BookFont f : FontManager.instance.getAvailableFonts()) {
			fontSwitch.addItem(f.getName(), f.getPath());
		}
		fontSwitch.addSelectedItem(style.getFont().getPath());
		fontSwitch.setCompleteSelectionEvent(new Event() {
			@Override
			public void execute() throws Exception {
				// The style receives a newly constructed BookFont with properties copied from the
				// manager's font, so later edits through style.getFont() act on an object distinct
				// from the one FontManager returned.
				BookFont font = FontManager.instance.getFontByKey((String) fontSwitch.getSelectedItem());
				BookFont newFont = new BookFont(font);
				BookFont.copyProperties(font, newFont);
				style.setFont(newFont);
				// Font replacement saves the whole profile, unlike the other controls in this
				// menu, which call saveStyle.
				ProfileManager.instance.saveProfile(profile);

				view.previousMenu(getMenuForStyleBlock(view, backEvent, style, profile));
			}
		});
		m.addMenuItem(fontSwitch);

		final Input sizeInput = new Input();
		sizeInput.setText(I18N.get(R.string.size));
		sizeInput.setConstraint(InputType.TYPE_CLASS_NUMBER);
		sizeInput.setValue(style.getFont().getSize() + "");
		sizeInput.setComment(style.getFont().getSize() + "px");
		sizeInput.setOnEnter(new Event() {
			@Override
			public void execute() throws Exception {
				// The typed text goes through Utils.getInteger with 10 and 100, and the result is
				// written back into the field so it shows the value actually stored.
				int value = Utils.getInteger(sizeInput.getValue(), 10, 100);
				sizeInput.setValue(value + "");
				style.getFont().setSize(value);
				ProfileManager.instance.saveStyle(style);
				// Rebuilding refreshes the "px" comment, which is fixed text captured when the
				// menu was built.
				view.updateMenu(getMenuForStyleBlock(view, backEvent, style, profile));
			}
		});
		m.addMenuItem(sizeInput);

		Label b = new Label();
		b.setText(I18N.get(R.string.color));
		b.setColorBox(style.getFont().getColor());
		b.setExpandable(true);

		// Same ColorMenu pattern as the background color, but writes the font color and saves only
		// the style; the back event rebuilds this editor so the color box updates.
		b.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				final ColorMenu colorMenu = new ColorMenu();
				view.nextMenu(colorMenu.getColorMenu(new Event() {
					@Override
					public void execute() throws Exception {
						style.getFont().setColor(colorMenu.getSelectedColor());
						ProfileManager.instance.saveStyle(style);
					}
				}, commonBackEvent, view, style.getFont().getColor()));
			}
		});

		m.addMenuItem(b);

		// Each switch copies its checked state into one font flag and saves the style; these
		// switches do not rebuild the menu.
		final Switch boldSwitch = new Switch();
		boldSwitch.setText(I18N.get(R.string.fontBold));
		boldSwitch.setChecked(style.getFont().isBold());
		boldSwitch.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				style.getFont().setBold(boldSwitch.isChecked());
				ProfileManager.instance.saveStyle(style);
			}
		});
		m.addMenuItem(boldSwitch);

		final Switch italicSwitch = new Switch();
		italicSwitch.setText(I18N.get(R.string.fontItalic));
		italicSwitch.setChecked(style.getFont().isItalic());
		italicSwitch.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				style.getFont().setItalic(italicSwitch.isChecked());
				ProfileManager.instance.saveStyle(style);
			}
		});
		m.addMenuItem(italicSwitch);

		final Switch underlineSwitch = new Switch();
		underlineSwitch.setText(I18N.get(R.string.fontUnderline));
		underlineSwitch.setChecked(style.getFont().isUnderline());
		underlineSwitch.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				style.getFont().setUnderline(underlineSwitch.isChecked());
				ProfileManager.instance.saveStyle(style);
			}
		});
		m.addMenuItem(underlineSwitch);

		final Switch strikeSwitch = new Switch();
		strikeSwitch.setText(I18N.get(R.string.fontStrikeout));
		strikeSwitch.setChecked(style.getFont().isStrike());
		strikeSwitch.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				style.getFont().setStrike(strikeSwitch.isChecked());
				ProfileManager.instance.saveStyle(style);
			}
		});
		m.addMenuItem(strikeSwitch);

		s = new Separator();
		s.setText(I18N.get(R.string.textAlignment));
		m.addMenuItem(s);

		// Alignment codes: center 0, left 1, right 2, justify 3; items are listed in display
		// order, not code order, and the current code is preselected.
		final Select select = new Select(view);
		select.addItem(I18N.get(R.string.justify), new Integer(3));
		select.addItem(I18N.get(R.string.left), new Integer(1));
		select.addItem(I18N.get(R.string.right), new Integer(2));
		select.addItem(I18N.get(R.string.center), new Integer(0));
		select.addSelectedItem(new Integer(style.getStyle().getAlignment()));
		select.setMultiselect(false);
		select.setText(I18N.get(R.string.alignment));
		select.setCompleteSelectionEvent(new Event() {
			@Override
			public void execute() throws Exception {
				// The selected Integer is unboxed to int before being stored; afterwards
				// commonBackEvent rebuilds this editor so the selector reflects the new alignment.
				style.getStyle().setAlignment((int) (Integer) select.getSelectedItem());
				ProfileManager.instance.saveStyle(style);
				commonBackEvent.execute();
			}
		});
		m.addMenuItem(select);

		// Line spacing and the two paddings share one pattern: parse with Utils.getInteger using 0
		// and 40, store, echo the result into the field, save the style, then rebuild for a fresh
		// "px" comment.
		final Input lineSpacing = new Input();
		lineSpacing.setText(I18N.get(R.string.lineSpacing));
		lineSpacing.setValue(style.getStyle().getLineSpacing() + "");
		lineSpacing.setComment(style.getStyle().getLineSpacing() + "px");
		lineSpacing.setConstraint(InputType.TYPE_CLASS_NUMBER);
		lineSpacing.setOnEnter(new Event() {
			@Override
			public void execute() throws Exception {
				int value = Utils.getInteger(lineSpacing.getValue(), 0, 40);
				style.getStyle().setLineSpacing(value);
				lineSpacing.setValue(value + "");
				ProfileManager.instance.saveStyle(style);
				view.updateMenu(getMenuForStyleBlock(view, backEvent, style, profile));
			}
		});
		m.addMenuItem(lineSpacing);

		// Left padding follows the line-spacing pattern, with the same 0 and 40 arguments.
		final Input paddingLeft = new Input();
		paddingLeft.setText(I18N.get(R.string.leftPadding));
		paddingLeft.setValue(style.getStyle().getPaddingLeft() + "");
		paddingLeft.setComment(style.getStyle().getPaddingLeft() + "px");
		paddingLeft.setConstraint(InputType.TYPE_CLASS_NUMBER);
		paddingLeft.setOnEnter(new Event() {
			@Override
			public void execute() throws Exception {
				int value = Utils.getInteger(paddingLeft.getValue(), 0, 40);
				style.getStyle().setPaddingLeft(value);
				paddingLeft.setValue(value + "");
				ProfileManager.instance.saveStyle(style);
				view.updateMenu(getMenuForStyleBlock(view, backEvent, style, profile));
			}
		});
		m.addMenuItem(paddingLeft);

		// Right padding mirrors left padding, writing setPaddingRight instead.
		final Input paddingRight = new Input();
		paddingRight.setText(I18N.get(R.string.rightPadding));
		paddingRight.setValue(style.getStyle().getPaddingRight() + "");
		paddingRight.setComment(style.getStyle().getPaddingRight() + "px");
		paddingRight.setConstraint(InputType.TYPE_CLASS_NUMBER);
		paddingRight.setOnEnter(new Event() {
			@Override
			public void execute() throws Exception {
				int value = Utils.getInteger(paddingRight.getValue(), 0, 40);
				style.getStyle().setPaddingRight(value);
				paddingRight.setValue(value + "");
				ProfileManager.instance.saveStyle(style);
				view.updateMenu(getMenuForStyleBlock(view, backEvent, style, profile));
			}
		});
		m.addMenuItem(paddingRight);

		return m;
	}

}
