package com.velsator.menu;

import com.velsator.R;
import com.velsator.core.FontManager;
import com.velsator.library.StringFormatter;
import com.velsator.library.StyleManager;
import com.velsator.model.FontInfo;
import com.velsator.model.Profile;
import com.velsator.model.TextStyle;
import com.velsator.events.Action;
import com.velsator.ui.CheckBoxRow;
import com.velsator.ui.ChoiceRow;
import com.velsator.events.LabelRow;
import com.velsator.events.LabeledItemView;
import com.velsator.events.RowGroup;
import com.velsator.ui.TextInputRow;
import com.velsator.reader.ReaderView;
import com.velsator.config.BitmapLoader;

import java.util.Iterator;
import java.util.List;

/**
 * Builds the profile and book-style settings menus. Each static builder takes its owner
 * explicitly, so the action objects it creates can call back into the same instance.
 */
public final class ProfileMenus {

	static RowGroup buildNewProfileMenu(ProfileMenus owner, ReaderView screen, Action parent) {
		// The reload action is handed to sub-actions as their "back" target, so closing a child
		// menu rebuilds this one with fresh state instead of showing stale rows.
		NewProfileMenuAction reload = new NewProfileMenuAction(owner, screen, parent);
		RowGroup menu = new RowGroup(screen);
		menu.setListener(parent);
		menu.setTitle(StringFormatter.context.getString(R.string.newProfile));
		TextInputRow newProfile = new TextInputRow();
		newProfile.setTitle(StringFormatter.context.getString(R.string.newProfile));
		newProfile.setCover(BitmapLoader.loadBitmap(R.drawable.profiles));
		newProfile.setBadge(BitmapLoader.loadBitmap(R.drawable.plus));
		newProfile.setSubtitle(StringFormatter.context.getString(R.string.newProfileBasedOnDefaultSettings));
		// Prefills the input with the generic profile label, so confirming without typing still
		// gives a non-empty name.
		newProfile.setValue(StringFormatter.context.getString(R.string.profile));
		newProfile.setInputListener(new CreateProfileListener(owner, newProfile, parent));
		menu.addRow(newProfile);
		LabeledItemView copyProfile = new LabeledItemView();
		copyProfile.setTitle(StringFormatter.context.getString(R.string.copyProfile));
		copyProfile.setCover(BitmapLoader.loadBitmap(R.drawable.profiles));
		copyProfile.setBadge(BitmapLoader.loadBitmap(R.drawable.plus));
		copyProfile.setSubtitle(StringFormatter.context.getString(R.string.copyProfileComment));
		copyProfile.setShowArrow(true);
		copyProfile.setListener(new CopyProfileAction(owner, screen, reload));
		menu.addRow(copyProfile);

		return menu;
	}

	static RowGroup buildProfileActionsMenu(ProfileMenus owner, ReaderView screen, Action parent,
			Profile profile) {
		// Holds the same profile, so a reload after a rename or picture change shows the new
		// values.
		ProfileActionsMenuAction reload = new ProfileActionsMenuAction(owner, screen, parent, profile);
		RowGroup menu = new RowGroup(screen);
		menu.setListener(parent);
		menu.setTitle(StringFormatter.context.getString(R.string.profile) + ": " + profile.name);
		LabeledItemView changeSettings = new LabeledItemView();
		changeSettings.setTitle(StringFormatter.context.getString(R.string.changeSettings));
		changeSettings.setShowArrow(true);
		changeSettings.setListener(new ChangeProfileSettingsAction(owner, screen, reload, profile));
		menu.addRow(changeSettings);
		TextInputRow rename = new TextInputRow();
		rename.setTitle(StringFormatter.context.getString(R.string.rename));
		rename.setValue(profile.name);
		rename.setInputListener(new RenameProfileListener(owner, profile, rename, screen, parent));
		menu.addRow(rename);
		LabeledItemView picture = new LabeledItemView();
		picture.setTitle(StringFormatter.context.getString(R.string.chooseProfilePicture));
		picture.setCover(profile.getImage());
		picture.setShowArrow(true);
		picture.setListener(new ChooseProfilePictureAction(owner, screen, reload, profile));
		menu.addRow(picture);
		// Activate is offered only for inactive profiles, so a profile already in use has no
		// redundant row.
		if (!profile.active) {
			LabeledItemView activate = new LabeledItemView();
			activate.setTitle(StringFormatter.context.getString(R.string.activate));
			activate.setListener(new ActivateProfileAction(owner, profile, parent));
			menu.addRow(activate);
		}
		// The default profile cannot be deleted, so there must always be one left to fall back on.
		if (!profile.isDefault()) {
			LabeledItemView delete = new LabeledItemView();
			delete.setTitle(StringFormatter.context.getString(R.string.delete));
			delete.setListener(new DeleteProfileDialog(owner, screen, profile, parent));
			menu.addRow(delete);
		}

		return menu;
	}

	static RowGroup buildStyleMenu(ProfileMenus owner, ReaderView screen, Action parent,
			TextStyle style, Profile profile) {
		// Rows that need live preview (color, alignment) reload through this action so the menu
		// shows the edited style values.
		BookStyleMenuAction reload = new BookStyleMenuAction(owner, screen, parent, style, profile);
		RowGroup menu = new RowGroup(screen);
		menu.setListener(parent);
		menu.setTitle(style.name + " " + StringFormatter.context.getString(R.string.style));
		LabelRow fontLabel = new LabelRow();
		fontLabel.setText(StringFormatter.context.getString(R.string.font));
		menu.addRow(fontLabel);
		ChoiceRow font = new ChoiceRow(screen);
		font.setTitle(StringFormatter.context.getString(R.string.font));
		font.setCover(BitmapLoader.loadNamedBitmap("font"));
		font.showAsDialog();
		// Options are added before the selection is set, so the current font id can match an
		// existing option.
		for (FontInfo info : (List<FontInfo>) FontManager.INSTANCE.getFonts()) {
			font.addOption(info.getName(), info.getId());
		}
		font.setSelectedValue(style.getFont().getFontId());
		font.setSelectionListener(new FontSelectedListener(owner, font, style, profile, screen, parent));
		menu.addRow(font);
		TextInputRow size = new TextInputRow();
		size.setTitle(StringFormatter.context.getString(R.string.size));
		// numeric input
		size.setInputType(2);
		size.setValue(String.valueOf(style.getFont().getSize()));
		// The subtitle is taken from the style at build time and refreshes only when the menu is
		// rebuilt.
		size.setSubtitle(style.getFont().getSize() + "px");
		size.setInputListener(new FontSizeListener(owner, size, style, screen, parent, profile));
		menu.addRow(size);
		LabeledItemView color = new LabeledItemView();
		color.setTitle(StringFormatter.context.getString(R.string.color));
		color.setColorTag(style.getFont().getColor());
		color.setShowArrow(true);
		color.setListener(new FontColorAction(owner, screen, reload, style));
		menu.addRow(color);
		CheckBoxRow bold = new CheckBoxRow();
		bold.setTitle(StringFormatter.context.getString(R.string.fontBold));
		bold.setChecked(style.getFont().isBold());
		bold.setListener(new BoldToggleListener(owner, style, bold));
		menu.addRow(bold);
		CheckBoxRow italic = new CheckBoxRow();
		italic.setTitle(StringFormatter.context.getString(R.string.fontItalic));
		italic.setChecked(style.getFont().isItalic());
		italic.setListener(new ItalicToggleListener(owner, style, italic));
		menu.addRow(italic);
		CheckBoxRow underline = new CheckBoxRow();
		underline.setTitle(StringFormatter.context.getString(R.string.fontUnderline));
		underline.setChecked(style.getFont().isUnderline());
		underline.setListener(new UnderlineToggleListener(owner, style, underline));
		menu.addRow(underline);
		CheckBoxRow strikeout = new CheckBoxRow();
		strikeout.setTitle(StringFormatter.context.getString(R.string.fontStrikeout));
		strikeout.setChecked(style.getFont().isStrikeout());
		strikeout.setListener(new StrikeoutToggleListener(owner, style, strikeout));
		menu.addRow(strikeout);
		LabelRow alignmentLabel = new LabelRow();
		alignmentLabel.setText(StringFormatter.context.getString(R.string.textAlignment));
		menu.addRow(alignmentLabel);
		ChoiceRow alignment = new ChoiceRow(screen);
		// Justify is listed first, but the stored codes are 3, 1, 2, 0, not display order, so
		// reordering rows must keep each label with its code.
		alignment.addOption(StringFormatter.context.getString(R.string.justify), new Integer(3));
		alignment.addOption(StringFormatter.context.getString(R.string.left), new Integer(1));
		alignment.addOption(StringFormatter.context.getString(R.string.right), new Integer(2));
		alignment.addOption(StringFormatter.context.getString(R.string.center), new Integer(0));
		// If the stored alignment is outside 0–3, no option matches the selection.
		alignment.setSelectedValue(new Integer(style.getParagraph().getAlignment()));
		alignment.showAsDialog();
		alignment.setTitle(StringFormatter.context.getString(R.string.alignment));
		alignment.setSelectionListener(new AlignmentListener(owner, style, alignment, reload));
		menu.addRow(alignment);
		TextInputRow lineSpacing = new TextInputRow();
		lineSpacing.setTitle(StringFormatter.context.getString(R.string.lineSpacing));
		lineSpacing.setValue(String.valueOf(style.getParagraph().getLineSpacing()));
		lineSpacing.setSubtitle(style.getParagraph().getLineSpacing() + "px");
		// Input type 2 limits the row to numeric input, as for size.
		lineSpacing.setInputType(2);
		lineSpacing.setInputListener(new LineSpacingListener(owner, lineSpacing, style, screen, parent, profile));
		menu.addRow(lineSpacing);
		TextInputRow leftPadding = new TextInputRow();
		leftPadding.setTitle(StringFormatter.context.getString(R.string.leftPadding));
		leftPadding.setValue(String.valueOf(style.getParagraph().getLeftPadding()));
		leftPadding.setSubtitle(style.getParagraph().getLeftPadding() + "px");
		leftPadding.setInputType(2);
		leftPadding.setInputListener(new LeftPaddingListener(owner, leftPadding, style, screen, parent, profile));
		menu.addRow(leftPadding);
		TextInputRow rightPadding = new TextInputRow();
		rightPadding.setTitle(StringFormatter.context.getString(R.string.rightPadding));
		rightPadding.setValue(String.valueOf(style.getParagraph().getRightPadding()));
		rightPadding.setSubtitle(style.getParagraph().getRightPadding() + "px");
		rightPadding.setInputType(2);
		rightPadding.setInputListener(new RightPaddingListener(owner, rightPadding, style, screen, parent, profile));
		menu.addRow(rightPadding);

		return menu;
	}

	static RowGroup buildBookStylesMenu(ProfileMenus owner, ReaderView screen, Action parent,
			Profile profile) {
		BookStylesMenuAction reload = new BookStylesMenuAction(owner, screen, parent, profile);
		RowGroup menu = new RowGroup(screen);
		menu.setListener(parent);
		menu.setTitle(StringFormatter.context.getString(R.string.bookStyles));
		// Styles are listed in profile order; an empty list gives a menu with only its title.
		List styles = profile.styles;
		for (int i = 0; i < styles.size(); i++) {
			TextStyle style = (TextStyle) styles.get(i);
			LabeledItemView item = new LabeledItemView();
			item.setTitle(style.name);
			item.setShowArrow(true);
			item.setListener(new OpenBookStyleAction(owner, screen, reload, style, profile));
			menu.addRow(item);
		}

		return menu;
	}

	static RowGroup buildLightControlMenu(ProfileMenus owner, ReaderView screen, Action parent,
			Profile profile) {
		RowGroup menu = new RowGroup(screen);
		menu.setListener(parent);
		menu.setTitle(StringFormatter.context.getString(R.string.lightControl));
		ChoiceRow intensity = new ChoiceRow(screen);
		intensity.setTitle(StringFormatter.context.getString(R.string.intensivity));
		intensity.showAsDialog();
		// options from 100% down to 10% in steps of 10
		for (int percent = 100; percent >= 10; percent -= 10) {
			intensity.addOption(percent + "%", new Integer(percent));
		}
		intensity.setSelectedValue(new Integer(profile.lightIntensity));
		intensity.setSelectionListener(new LightIntensityListener(owner, intensity, profile, screen, parent));
		menu.addRow(intensity);

		return menu;
	}

	/**
	 * Instance builder for the top-level profile list. Each profile row opens its own settings,
	 * and the "create" row leads to the new-profile menu.
	 */
	public RowGroup buildProfilesMenu(ReaderView screen,
			Action loader) throws IllegalAccessException, InstantiationException {
		// Children return here through this action, which rebuilds the list so added, renamed or
		// deleted profiles show up.
		ProfileListAction previousAction = new ProfileListAction(this, screen, loader);
		RowGroup menu = new RowGroup(screen);
		menu.setListener(loader);
		menu.setTitle(StringFormatter.context.getString(R.string.profiles));
		LabeledItemView newStyle = new LabeledItemView();
		newStyle.setTitle(StringFormatter.context.getString(R.string.createNewProfile));
		newStyle.setCover(BitmapLoader.loadBitmap(R.drawable.profiles));
		newStyle.setBadge(BitmapLoader.loadBitmap(R.drawable.plus));
		newStyle.setShowArrow(true);
		newStyle.setListener(new ShowHomeAction(this, screen, previousAction));
		menu.addRow(newStyle);
		LabelRow label = new LabelRow();
		label.setText(StringFormatter.context.getString(R.string.profiles));
		menu.addRow(label);
		for (Iterator iterator = ((List) StyleManager.INSTANCE.getStyles()).iterator(); iterator.hasNext();) {
			Profile profile = (Profile)iterator.next();
			LabeledItemView profileItem = new LabeledItemView();
			profileItem.setTitle(profile.name);
			profileItem.setCover(profile.getImage());
			// Only the active profile gets a subtitle, marking which one is in use.
			if (profile.active)
				profileItem.setSubtitle(StringFormatter.context.getString(R.string.active));
			profileItem.setShowArrow(true);
			profileItem.setListener(new ShowSettingsAction2(this, screen, previousAction, profile));
			menu.addRow(profileItem);
		}

		return menu;
	}

	public RowGroup buildProfileMenu(ReaderView screen, Action parent, Profile profile) {
		// Sub-menus come back through this loader, which rebuilds this profile's settings menu.
		ShowLibraryAction loader = new ShowLibraryAction(this, screen, parent, profile);
		RowGroup menu = new RowGroup(screen);
		menu.setListener(parent);
		menu.setTitle(StringFormatter.context.getString(R.string.profilesSettings));
		LabeledItemView styles = new LabeledItemView();
		styles.setTitle(StringFormatter.context.getString(R.string.bookStyles));
		styles.setCover(BitmapLoader.loadBitmap(R.drawable.style));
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
		light.setCover(BitmapLoader.loadBitmap(R.drawable.light));
		light.setShowArrow(true);
		light.setListener(new ShowFontsAction(this, screen, loader, profile));
		menu.addRow(light);

		return menu;
	}
}
