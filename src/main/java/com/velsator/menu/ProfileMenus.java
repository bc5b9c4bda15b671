/*
 * Builds the menu screens for managing reading profiles: the profile list, a settings page for one
 * profile, the actions on a profile, new-profile creation, a profile's book styles, an editor for
 * one style, and light control. Each builder creates a RowGroup whose listener is the caller's
 * parent action, titles it from string resources, adds rows and attaches a small Action to each
 * row. Many rows get a local action built from the same screen, parent and profile instead of
 * parent itself. The static builders take the ProfileMenus owner as an argument and pass it into
 * every action they create.
 */
package com.velsator.menu;

import android.text.InputType;

import com.velsator.R;
import com.velsator.core.FontManager;
import com.velsator.library.StringFormatter;
import com.velsator.library.StyleManager;
import com.velsator.model.BookStyle;
import com.velsator.model.Profile;
import com.velsator.model.TextStyle;
import com.velsator.events.Action;
import com.velsator.events.CheckBox;
import com.velsator.events.ItemList;
import com.velsator.events.LabelRow;
import com.velsator.events.LabeledItemView;
import com.velsator.events.RowGroup;
import com.velsator.events.InputField;
import com.velsator.reader.ReaderView;
import com.velsator.config.BitmapLoader;

import java.util.Iterator;
import java.util.List;

public final class ProfileMenus {

	/**
	 * Offers two ways to create a profile: typing a name into a field prefilled with the generic
	 * profile label, handled by SaveNewProfileAction with parent, or opening the copy menu, which
	 * receives reload, an action built from the same owner, screen and parent, as its return
	 * action.
	 */
	static RowGroup buildNewProfileMenu(ProfileMenus owner, ReaderView screen, Action parent) {
		ShowSettingsAction3 reload = new ShowSettingsAction3(owner, screen, parent);
		RowGroup menu = new RowGroup(screen);
		menu.setListener(parent);
		menu.setTitle(StringFormatter.context.getString(R.string.newProfile));
		InputField newProfile = new InputField();
		newProfile.setTitle(StringFormatter.context.getString(R.string.newProfile));
		newProfile.setCover(BitmapLoader.load(R.drawable.profiles));
		newProfile.setBadge(BitmapLoader.load(R.drawable.plus));
		newProfile.setSubtitle(StringFormatter.context.getString(R.string.newProfileBasedOnDefaultSettings));
		newProfile.setText(StringFormatter.context.getString(R.string.profile));
		newProfile.setValueListener(new SaveNewProfileAction(owner, newProfile, parent));
		menu.addRow(newProfile);
		LabeledItemView copyProfile = new LabeledItemView();
		copyProfile.setTitle(StringFormatter.context.getString(R.string.copyProfile));
		copyProfile.setCover(BitmapLoader.load(R.drawable.profiles));
		copyProfile.setBadge(BitmapLoader.load(R.drawable.plus));
		copyProfile.setSubtitle(StringFormatter.context.getString(R.string.copyProfileComment));
		copyProfile.setShowArrow(true);
		copyProfile.setListener(new CopyProfileMenu(owner, screen, reload));
		menu.addRow(copyProfile);

		return menu;
	}

	/**
	 * Rows depend on the profile's state: change settings, rename and picture always appear,
	 * activate only when the profile is not active, and delete only when it is not the default.
	 * For example, an inactive profile that is not the default gets five rows, while the active
	 * default profile gets three. Settings and picture rows receive reload, built for this
	 * profile; rename, activate and delete receive parent.
	 */
	static RowGroup buildProfileActionsMenu(ProfileMenus owner, ReaderView screen, Action parent,
			Profile profile) {
		ShowDetailsAction reload = new ShowDetailsAction(owner, screen, parent, profile);
		RowGroup menu = new RowGroup(screen);
		menu.setListener(parent);
		menu.setTitle(StringFormatter.context.getString(R.string.profile) + ": " + profile.name);
		LabeledItemView changeSettings = new LabeledItemView();
		changeSettings.setTitle(StringFormatter.context.getString(R.string.changeSettings));
		changeSettings.setShowArrow(true);
		changeSettings.setListener(new LoadProfileAction(owner, screen, reload, profile));
		menu.addRow(changeSettings);
		InputField rename = new InputField();
		rename.setTitle(StringFormatter.context.getString(R.string.rename));
		// The rename field starts with the current name, and the entered value goes to
		// SaveProfileAction together with the profile.
		rename.setText(profile.name);
		rename.setValueListener(new SaveProfileAction(owner, profile, rename, screen, parent));
		menu.addRow(rename);
		LabeledItemView picture = new LabeledItemView();
		picture.setTitle(StringFormatter.context.getString(R.string.chooseProfilePicture));
		picture.setCover(profile.getImage());
		picture.setShowArrow(true);
		picture.setListener(new ProfilePictureAction(owner, screen, reload, profile));
		menu.addRow(picture);
		if (!profile.active) {
			LabeledItemView activate = new LabeledItemView();
			activate.setTitle(StringFormatter.context.getString(R.string.activate));
			activate.setListener(new ActivateProfileAction(owner, profile, parent));
			menu.addRow(activate);
		}
		// The default profile never gets a delete row, so DeleteProfileDialog is only created for
		// other profiles.
		if (!profile.isDefault()) {
			LabeledItemView delete = new LabeledItemView();
			delete.setTitle(StringFormatter.context.getString(R.string.delete));
			delete.setListener(new DeleteProfileDialog(owner, screen, profile, parent));
			menu.addRow(delete);
		}

		return menu;
	}

	/**
	 * Editor for one BookStyle of a profile: font, size, colour, bold, italic, underline,
	 * strikeout, alignment, line spacing, and left and right padding. Each control is filled from
	 * the style's current font or paragraph values and wired to its own action holding the style.
	 * Only the colour row and the alignment list get reload; the font list and the numeric fields
	 * get parent and the profile, and the checkboxes get just the style and their box.
	 */
	static RowGroup buildStyleMenu(ProfileMenus owner, ReaderView screen, Action parent,
			BookStyle style, Profile profile) {
		ShowBookmarksAction reload = new ShowBookmarksAction(owner, screen, parent, style, profile);
		RowGroup menu = new RowGroup(screen);
		menu.setListener(parent);
		menu.setTitle(style.name + " " + StringFormatter.context.getString(R.string.style));
		LabelRow fontLabel = new LabelRow();
		fontLabel.setText(StringFormatter.context.getString(R.string.font));
		menu.addRow(fontLabel);
		ItemList font = new ItemList(screen);
		font.setTitle(StringFormatter.context.getString(R.string.font));
		font.setCover(BitmapLoader.load("font"));
		font.setSingleChoice();
		// The font list offers every font FontManager returns, in that order, each keyed by its
		// font path. The style's current font is then selected by that path, so the preselected
		// row is found by path, not by display name.
		for (TextStyle info : (List<TextStyle>) FontManager.INSTANCE.getFonts()) {
			font.addItem(info.getDisplayName(), info.getFontPath());
		}
		font.addSelected(style.getFont().getFontPath());
		font.setSubmitAction(new ImportBookAction(owner, font, style, profile, screen, parent));
		menu.addRow(font);
		InputField size = new InputField();
		size.setTitle(StringFormatter.context.getString(R.string.size));
		// numeric input
		size.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The field text holds the bare number for editing, while the subtitle shows it with a px
		// suffix; a size of 18 gives the text 18 and the subtitle 18px.
		size.setText(String.valueOf(style.getFont().getSize()));
		size.setSubtitle(style.getFont().getSize() + "px");
		size.setValueListener(new FontSizeSettingAction(owner, size, style, screen, parent, profile));
		menu.addRow(size);
		LabeledItemView color = new LabeledItemView();
		color.setTitle(StringFormatter.context.getString(R.string.color));
		color.setColorTag(style.getFont().getColor());
		color.setShowArrow(true);
		color.setListener(new OpenCatalogAction(owner, screen, reload, style));
		menu.addRow(color);
		CheckBox bold = new CheckBox();
		bold.setTitle(StringFormatter.context.getString(R.string.fontBold));
		bold.setChecked(style.getFont().isBold());
		bold.setListener(new ChoiceSettingAction(owner, style, bold));
		menu.addRow(bold);
		CheckBox italic = new CheckBox();
		italic.setTitle(StringFormatter.context.getString(R.string.fontItalic));
		italic.setChecked(style.getFont().isItalic());
		italic.setListener(new TextSettingAction(owner, style, italic));
		menu.addRow(italic);
		CheckBox underline = new CheckBox();
		underline.setTitle(StringFormatter.context.getString(R.string.fontUnderline));
		underline.setChecked(style.getFont().isUnderline());
		underline.setListener(new FlagSettingAction(owner, style, underline));
		menu.addRow(underline);
		CheckBox strikeout = new CheckBox();
		strikeout.setTitle(StringFormatter.context.getString(R.string.fontStrikeout));
		strikeout.setChecked(style.getFont().isStrike());
		strikeout.setListener(new EnumSettingAction(owner, style, strikeout));
		menu.addRow(strikeout);
		LabelRow alignmentLabel = new LabelRow();
		alignmentLabel.setText(StringFormatter.context.getString(R.string.textAlignment));
		menu.addRow(alignmentLabel);
		ItemList alignment = new ItemList(screen);
		// Alignment items are listed in the order justify, left, right, center and carry the
		// Integer codes 3, 1, 2 and 0. The paragraph's current alignment code picks the selected
		// item, so a code outside these four equals none of the item values.
		alignment.addItem(StringFormatter.context.getString(R.string.justify), new Integer(3));
		alignment.addItem(StringFormatter.context.getString(R.string.left), new Integer(1));
		alignment.addItem(StringFormatter.context.getString(R.string.right), new Integer(2));
		alignment.addItem(StringFormatter.context.getString(R.string.center), new Integer(0));
		alignment.addSelected(new Integer(style.getParagraph().getAlignment()));
		alignment.setSingleChoice();
		alignment.setTitle(StringFormatter.context.getString(R.string.alignment));
		alignment.setSubmitAction(new IntSettingAction(owner, style, alignment, reload));
		menu.addRow(alignment);
		InputField lineSpacing = new InputField();
		lineSpacing.setTitle(StringFormatter.context.getString(R.string.lineSpacing));
		// Line spacing and both paddings repeat the size pattern: the bare number as text, the
		// value with px as subtitle, numeric input, and an action that receives parent and the
		// profile.
		lineSpacing.setText(String.valueOf(style.getParagraph().getLineSpacing()));
		lineSpacing.setSubtitle(style.getParagraph().getLineSpacing() + "px");
		lineSpacing.setInputType(InputType.TYPE_CLASS_NUMBER);
		lineSpacing.setValueListener(new LineSpacingSettingAction(owner, lineSpacing, style, screen, parent, profile));
		menu.addRow(lineSpacing);
		InputField leftPadding = new InputField();
		leftPadding.setTitle(StringFormatter.context.getString(R.string.leftPadding));
		leftPadding.setText(String.valueOf(style.getParagraph().getPaddingLeft()));
		leftPadding.setSubtitle(style.getParagraph().getPaddingLeft() + "px");
		leftPadding.setInputType(InputType.TYPE_CLASS_NUMBER);
		leftPadding.setValueListener(new MarginSettingAction(owner, leftPadding, style, screen, parent, profile));
		menu.addRow(leftPadding);
		InputField rightPadding = new InputField();
		rightPadding.setTitle(StringFormatter.context.getString(R.string.rightPadding));
		rightPadding.setText(String.valueOf(style.getParagraph().getPaddingRight()));
		rightPadding.setSubtitle(style.getParagraph().getPaddingRight() + "px");
		rightPadding.setInputType(InputType.TYPE_CLASS_NUMBER);
		rightPadding.setValueListener(new ShareTextAction(owner, rightPadding, style, screen, parent, profile));
		menu.addRow(rightPadding);

		return menu;
	}

	/**
	 * Lists the profile's styles one row each, in list order; every row opens its style through
	 * ShowSearchAction2 with reload and the profile, so an empty styles list gives a menu with a
	 * title and no rows.
	 */
	static RowGroup buildBookStylesMenu(ProfileMenus owner, ReaderView screen, Action parent,
			Profile profile) {
		ShowNotesAction reload = new ShowNotesAction(owner, screen, parent, profile);
		RowGroup menu = new RowGroup(screen);
		menu.setListener(parent);
		menu.setTitle(StringFormatter.context.getString(R.string.bookStyles));
		List styles = profile.styles;
		for (int i = 0; i < styles.size(); i++) {
			BookStyle style = (BookStyle) styles.get(i);
			LabeledItemView item = new LabeledItemView();
			item.setTitle(style.name);
			item.setShowArrow(true);
			item.setListener(new ShowSearchAction2(owner, screen, reload, style, profile));
			menu.addRow(item);
		}

		return menu;
	}

	static RowGroup buildLightControlMenu(ProfileMenus owner, ReaderView screen, Action parent,
			Profile profile) {
		RowGroup menu = new RowGroup(screen);
		menu.setListener(parent);
		menu.setTitle(StringFormatter.context.getString(R.string.lightControl));
		ItemList intensity = new ItemList(screen);
		intensity.setTitle(StringFormatter.context.getString(R.string.intensivity));
		intensity.setSingleChoice();
		// options from 100% down to 10% in steps of 10
		for (int percent = 100; percent >= 10; percent -= 10) {
			// Builds ten items with labels like 100% and the Integer percent as value. The
			// profile's light value is then selected, which equals an item value only for a
			// multiple of ten from 10 to 100, so, for example, 55 equals none of them.
			intensity.addItem(percent + "%", new Integer(percent));
		}
		intensity.addSelected(new Integer(profile.light));
		intensity.setSubmitAction(new SetPageNumberAction(owner, intensity, profile, screen, parent));
		menu.addRow(intensity);

		return menu;
	}

	/**
	 * Top-level profile list: a row to create a profile, a section label, then one row per profile
	 * from StyleManager in its iteration order, with each profile whose active flag is set given a
	 * subtitle. Every row's action receives previousAction, a ProfileListAction that rebuilds this
	 * same list with loader and returns the screen to it.
	 */
	public RowGroup buildProfilesMenu(ReaderView screen,
			Action loader) throws IllegalAccessException, InstantiationException {
		ProfileListAction previousAction = new ProfileListAction(this, screen, loader);
		RowGroup menu = new RowGroup(screen);
		menu.setListener(loader);
		menu.setTitle(StringFormatter.context.getString(R.string.profiles));
		LabeledItemView newStyle = new LabeledItemView();
		newStyle.setTitle(StringFormatter.context.getString(R.string.createNewProfile));
		newStyle.setCover(BitmapLoader.load(R.drawable.profiles));
		newStyle.setBadge(BitmapLoader.load(R.drawable.plus));
		newStyle.setShowArrow(true);
		newStyle.setListener(new ShowHomeAction(this, screen, previousAction));
		menu.addRow(newStyle);
		LabelRow label = new LabelRow();
		label.setText(StringFormatter.context.getString(R.string.profiles));
		menu.addRow(label);
		for (Iterator iterator = StyleManager.INSTANCE.getProfiles().iterator(); iterator.hasNext();) {
			Profile profile = (Profile)iterator.next();
			LabeledItemView profileItem = new LabeledItemView();
			profileItem.setTitle(profile.name);
			profileItem.setCover(profile.getImage());
			if (profile.active)
				profileItem.setSubtitle(StringFormatter.context.getString(R.string.active));
			profileItem.setShowArrow(true);
			profileItem.setListener(new ShowSettingsAction2(this, screen, previousAction, profile));
			menu.addRow(profileItem);
		}

		return menu;
	}

	/**
	 * Settings page for one profile with three rows: book styles, background colour shown as a
	 * colour tag from the profile, and light control. All three row actions receive loader, a
	 * ShowLibraryAction built from the same screen, parent and profile, rather than parent itself.
	 */
	public RowGroup buildProfileMenu(ReaderView screen, Action parent, Profile profile) {
		ShowLibraryAction loader = new ShowLibraryAction(this, screen, parent, profile);
		RowGroup menu = new RowGroup(screen);
		menu.setListener(parent);
		menu.setTitle(StringFormatter.context.getString(R.string.profilesSettings));
		LabeledItemView styles = new LabeledItemView();
		styles.setTitle(StringFormatter.context.getString(R.string.bookStyles));
		styles.setCover(BitmapLoader.load(R.drawable.style));
		styles.setShowArrow(true);
		styles.setListener(new ShowTocAction(this, screen, loader, profile));
		menu.addRow(styles);
		LabeledItemView backgroundColor = new LabeledItemView();
		backgroundColor.setTitle(StringFormatter.context.getString(R.string.backgroundColor));
		backgroundColor.setShowArrow(true);
		backgroundColor.setColorTag(profile.backgroundColor);
		backgroundColor.setListener(new ShowCoverAction2(this, screen, loader, profile));
		menu.addRow(backgroundColor);
		LabeledItemView light = new LabeledItemView();
		light.setTitle(StringFormatter.context.getString(R.string.lightControl));
		light.setCover(BitmapLoader.load(R.drawable.light));
		light.setShowArrow(true);
		light.setListener(new ShowFontsAction(this, screen, loader, profile));
		menu.addRow(light);

		return menu;
	}
}
