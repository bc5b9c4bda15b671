/*
 * Builds the settings screens. buildSettingsMenu makes the common settings group, and the static
 * buildOrientationMenu makes a group with two single-choice orientation lists, one for menu mode
 * and one for book mode. Values shown are read from SettingsHolder.INSTANCE when a group is built,
 * so a group built earlier does not reflect later changes until it is rebuilt.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.library.SettingsHolder;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;
import com.velsator.events.Action;
import com.velsator.events.ItemList;
import com.velsator.events.LabeledItemView;
import com.velsator.events.RowGroup;
import com.velsator.library.BrightnessController;

public final class SettingsMenuBuilder {
    /**
     * Both lists offer the same five options in the same order: automatic, then 0, 90, 180 and
     * 270, each tagged with the matching BrightnessController constant. They differ only in the
     * saved field used for preselection and in their submit action.
     */
    static RowGroup buildOrientationMenu(SettingsMenuBuilder builder, ReaderView context, Action callback) throws IllegalAccessException, InstantiationException {
        RowGroup menu = new RowGroup(context);
        menu.setListener(callback);
        menu.setTitle(StringFormatter.context.getString(R.string.displayOrientation));
        // The same reopen action instance is shared as defaultAction by both lists.
        BrowseResultAction2 reopenAction = new BrowseResultAction2(builder, context, callback);
        ItemList menuOrientationRow = new ItemList(context);
        menuOrientationRow.setTitle(StringFormatter.context.getString(R.string.menuModeOrientation));
        menuOrientationRow.setSingleChoice();
        menuOrientationRow.defaultAction = reopenAction;
        menuOrientationRow.addItem(StringFormatter.context.getString(R.string.accelerometer), new Integer(BrightnessController.ROTATE_AUTO));
        menuOrientationRow.addItem(StringFormatter.context.getString(R.string.rotate0), new Integer(BrightnessController.ROTATE_0));
        menuOrientationRow.addItem(StringFormatter.context.getString(R.string.rotate90), new Integer(BrightnessController.ROTATE_90));
        menuOrientationRow.addItem(StringFormatter.context.getString(R.string.rotate180), new Integer(BrightnessController.ROTATE_180));
        menuOrientationRow.addItem(StringFormatter.context.getString(R.string.rotate270), new Integer(BrightnessController.ROTATE_270));
        // Preselection comes from the saved rotateMenu value, boxed as an Integer like the values
        // given to addItem.
        menuOrientationRow.addSelected(new Integer(SettingsHolder.INSTANCE.getSettings().rotateMenu));
        menuOrientationRow.setSubmitAction(new SetFontSizeAction(builder, menuOrientationRow));
        menu.addRow(menuOrientationRow);
        ItemList bookOrientationRow = new ItemList(context);
        bookOrientationRow.setTitle(StringFormatter.context.getString(R.string.bookModeOrientation));
        bookOrientationRow.setSingleChoice();
        bookOrientationRow.defaultAction = reopenAction;
        bookOrientationRow.addItem(StringFormatter.context.getString(R.string.accelerometer), new Integer(BrightnessController.ROTATE_AUTO));
        bookOrientationRow.addItem(StringFormatter.context.getString(R.string.rotate0), new Integer(BrightnessController.ROTATE_0));
        bookOrientationRow.addItem(StringFormatter.context.getString(R.string.rotate90), new Integer(BrightnessController.ROTATE_90));
        bookOrientationRow.addItem(StringFormatter.context.getString(R.string.rotate180), new Integer(BrightnessController.ROTATE_180));
        bookOrientationRow.addItem(StringFormatter.context.getString(R.string.rotate270), new Integer(BrightnessController.ROTATE_270));
        // Same as above, using the saved rotateBook value.
        bookOrientationRow.addSelected(new Integer(SettingsHolder.INSTANCE.getSettings().rotateBook));
        bookOrientationRow.setSubmitAction(new SetThemeAction(builder, bookOrientationRow));
        menu.addRow(bookOrientationRow);
        return menu;
    }

    /**
     * Writes the holder's current settings; exceptions from SettingsHolder.save pass through to
     * the caller.
     */
    static void saveSettings() throws IllegalAccessException, InstantiationException {
        SettingsHolder.INSTANCE.save();
    }

    /**
     * Builds a new group on each call with three rows: download folder, display orientation and
     * settings rollback. The first two rows route through reopenAction, built from this builder,
     * context and callback; the rollback row's action gets only the builder and context.
     */
    public final RowGroup buildSettingsMenu(ReaderView context, Action callback) throws IllegalAccessException, InstantiationException {
        RowGroup menu = new RowGroup(context);
        menu.setListener(callback);
        menu.setTitle(StringFormatter.context.getString(R.string.commonSettings));
        Action reopenAction = new BrowseResultActionZ(this, context, callback);
        LabeledItemView row = new LabeledItemView();
        row.setTitle(StringFormatter.context.getString(R.string.downloadFolder));
        // Shows the folder path as stored when the group is built.
        row.setSubtitle(SettingsHolder.INSTANCE.getSettings().downloadFolder);
        row.setShowArrow(true);
        row.setListener(new ChooseFolderAction(this, context, reopenAction));
        menu.addRow(row);
        row = new LabeledItemView();
        row.setTitle(StringFormatter.context.getString(R.string.displayOrientation));
        row.setSubtitle(StringFormatter.context.getString(R.string.displayOrientationComment));
        row.setShowArrow(true);
        row.setListener(new BrowseZipAction(this, context, reopenAction));
        menu.addRow(row);
        row = new LabeledItemView();
        row.setTitle(StringFormatter.context.getString(R.string.rollbackSettings));
        row.setListener(new RollbackSettingsAction(this, context));
        menu.addRow(row);
        return menu;
    }
}
