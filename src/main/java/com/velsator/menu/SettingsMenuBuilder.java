package com.velsator.menu;

import com.velsator.R;
import com.velsator.library.SettingsHolder;
import com.velsator.library.SettingsStore;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;
import com.velsator.events.Action;
import com.velsator.ui.ChoiceRow;
import com.velsator.events.LabeledItemView;
import com.velsator.events.RowGroup;

public final class SettingsMenuBuilder {
    /**
     * Builds a new orientation menu on each call; both rows use the same values, and their change
     * listeners apply the selection.
     */
    static RowGroup buildOrientationMenu(SettingsMenuBuilder builder, ReaderView context, Action callback) throws IllegalAccessException, InstantiationException {
        RowGroup menu = new RowGroup(context);
        menu.setListener(callback);
        menu.setTitle(StringFormatter.context.getString(R.string.displayOrientation));
        ReopenOrientationMenuAction reopenAction = new ReopenOrientationMenuAction(builder, context, callback);
        ChoiceRow menuOrientationRow = new ChoiceRow(context);
        menuOrientationRow.setTitle(StringFormatter.context.getString(R.string.menuModeOrientation));
        menuOrientationRow.setSingleChoice();
        // Going back from a choice list reopens this menu so the new selection shows.
        menuOrientationRow.backAction = reopenAction;
        // 12345 stands for following the accelerometer
        menuOrientationRow.addOption(StringFormatter.context.getString(R.string.accelerometer), new Integer(12345));
        menuOrientationRow.addOption(StringFormatter.context.getString(R.string.rotate0), new Integer(0));
        menuOrientationRow.addOption(StringFormatter.context.getString(R.string.rotate90), new Integer(90));
        menuOrientationRow.addOption(StringFormatter.context.getString(R.string.rotate180), new Integer(180));
        menuOrientationRow.addOption(StringFormatter.context.getString(R.string.rotate270), new Integer(270));
        // The stored value must match one of the option values for a choice to appear selected.
        menuOrientationRow.setSelectedValue(new Integer(SettingsHolder.INSTANCE.getSettings().menuOrientation));
        menuOrientationRow.setOnChangeListener(new MenuOrientationChangeListener(builder, menuOrientationRow));
        menu.addRow(menuOrientationRow);
        ChoiceRow bookOrientationRow = new ChoiceRow(context);
        bookOrientationRow.setTitle(StringFormatter.context.getString(R.string.bookModeOrientation));
        bookOrientationRow.setSingleChoice();
        bookOrientationRow.backAction = reopenAction;
        bookOrientationRow.addOption(StringFormatter.context.getString(R.string.accelerometer), new Integer(12345));
        bookOrientationRow.addOption(StringFormatter.context.getString(R.string.rotate0), new Integer(0));
        bookOrientationRow.addOption(StringFormatter.context.getString(R.string.rotate90), new Integer(90));
        bookOrientationRow.addOption(StringFormatter.context.getString(R.string.rotate180), new Integer(180));
        bookOrientationRow.addOption(StringFormatter.context.getString(R.string.rotate270), new Integer(270));
        bookOrientationRow.setSelectedValue(new Integer(SettingsHolder.INSTANCE.getSettings().bookOrientation));
        bookOrientationRow.setOnChangeListener(new BookOrientationChangeListener(builder, bookOrientationRow));
        menu.addRow(bookOrientationRow);
        return menu;
    }

    /**
     * Writes the shared settings object to storage; changes made in memory persist only after this
     * call.
     */
    static void saveSettings() throws IllegalAccessException, InstantiationException {
        SettingsStore.save(SettingsHolder.INSTANCE.getSettings());
    }

    /**
     * Every sub-screen returns through reopenAction, which rebuilds this menu so subtitles such as
     * the folder show current values.
     */
    public final RowGroup buildSettingsMenu(ReaderView context, Action callback) throws IllegalAccessException, InstantiationException {
        RowGroup menu = new RowGroup(context);
        menu.setListener(callback);
        menu.setTitle(StringFormatter.context.getString(R.string.commonSettings));
        Action reopenAction = new ReopenSettingsAction(this, context, callback);
        LabeledItemView row = new LabeledItemView();
        row.setTitle(StringFormatter.context.getString(R.string.downloadFolder));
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
