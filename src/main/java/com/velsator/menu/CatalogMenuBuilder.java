/*
 * Builds the reader's catalog menus. buildCatalogMenu creates a new top-level group of source rows
 * on every call. The two static getters build the "last commented" and "most reading" groups once
 * and keep them in this builder's fields. Each of those groups is filled by an append method,
 * which loads books from DocumentParser.instance, adds one text row per book and, when any books
 * came back, ends with a "view more" row.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.catalog.Book;
import com.velsator.catalog.ImageLoader;
import com.velsator.config.BitmapLoader;
import com.velsator.config.GraphicsUtils;
import com.velsator.library.BookLibrary;
import com.velsator.library.DocumentParser;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;
import com.velsator.events.Action;
import com.velsator.events.LabelRow;
import com.velsator.events.LabeledItemView;
import com.velsator.events.RowGroup;
import com.velsator.events.TextRow;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public final class CatalogMenuBuilder {
    /**
     * Null until getLastCommentedMenu first runs; after that it holds the built group for as long
     * as this builder lives.
     */
    RowGroup lastCommentedMenu = null;
    /**
     * Lazy cache like lastCommentedMenu, filled by getMostReadingMenu.
     */
    RowGroup mostReadingMenu = null;

    // Builds the "last commented" menu once and reuses it afterwards
    static RowGroup getLastCommentedMenu(CatalogMenuBuilder builder, ReaderView context, Action callback) throws JSONException {
        // The null check is the only gate, so the callback and rows from the first call are kept;
        // later calls with a different callback still get the original group, and its rows are not
        // reloaded.
        if (builder.lastCommentedMenu == null) {
            builder.lastCommentedMenu = new RowGroup(context);
            builder.lastCommentedMenu.setTitle(StringFormatter.context.getString(R.string.lastCommented));
            builder.lastCommentedMenu.setListener(callback);
            Action reopenAction = new ShowContentAction(builder, context, callback);
            // The book rows are given reopenAction as their follow-up, not callback; position 1 is
            // the starting value handed to the loader.
            builder.appendLastCommentedSection(context, builder.lastCommentedMenu, reopenAction, 1);
        }
        return builder.lastCommentedMenu;
    }

    /**
     * Appends to menu instead of replacing its rows, so the view-more action can extend the same
     * group; an empty loader result adds no rows at all.
     */
    final void appendLastCommentedSection(ReaderView context, RowGroup menu, Action callback, int parentPosition) throws JSONException {
        List books = DocumentParser.instance.loadLastCommented(parentPosition);
        Iterator it = books.iterator();
        while (it.hasNext()) {
            Book book = (Book) it.next();
            TextRow row = new TextRow(context);
            // Stores the row on the book, so code that holds only the book can reach the row drawn
            // for it.
            book.progressItem = row;
            // Books already in the local library get the plus badge; all others get none.
            if (BookLibrary.instance.containsBookWithId(book.globalId)) {
                row.setBadge(BitmapLoader.load(R.drawable.plus));
            }
            row.setPrimaryText(book.title);
            // The height is 1.5 times the row's current bottom, truncated by the int cast: a
            // bottom of 41 gives 61.5, which is stored as 61.
            row.setHeight((int) (row.getBottom() * 1.5d));
            row.addSecondaryLine(book.authors);
            row.addSecondaryLine(book.lastComment);
            row.setListener(new ShowCatalogItemAction(this, context, callback, book));
            ImageLoader.loadImage(row, book.thumbLink);
            menu.addRow(row);
        }
        // The view-more row goes last and is added only when this batch was non-empty, so a batch
        // of zero books ends the list without one.
        if (books.size() > 0) {
            TextRow row = new TextRow(context);
            row.setPrimaryText(StringFormatter.context.getString(R.string.viewMore));
            // The action gets this menu, this row and parentPosition, so it works on the same
            // group from the current position.
            row.setListener(new ExpandMenuAction(this, menu, row, context, callback, parentPosition));
            menu.addRow(row);
        }
    }

    // Builds the "most reading" menu once and reuses it afterwards
    static RowGroup getMostReadingMenu(CatalogMenuBuilder builder, ReaderView context, Action callback) throws JSONException {
        if (builder.mostReadingMenu == null) {
            builder.mostReadingMenu = new RowGroup(context);
            builder.mostReadingMenu.setTitle(StringFormatter.context.getString(R.string.mostReading));
            builder.mostReadingMenu.setListener(callback);
            Action reopenAction = new ShowBookmarksAction2(builder, context, callback);
            builder.appendMostReadingSection(context, builder.mostReadingMenu, reopenAction, 1);
        }
        return builder.mostReadingMenu;
    }

    /**
     * Uses the same row layout as appendLastCommentedSection, except that the second secondary
     * line shows downloads and rating and each row opens through ProfileBookAction.
     */
    final void appendMostReadingSection(ReaderView context, RowGroup menu, Action callback, int parentPosition) throws JSONException {
        List books = DocumentParser.instance.loadMostReading(parentPosition);
        Iterator it = books.iterator();
        while (it.hasNext()) {
            Book book = (Book) it.next();
            TextRow row = new TextRow(context);
            book.progressItem = row;
            if (BookLibrary.instance.containsBookWithId(book.globalId)) {
                row.setBadge(BitmapLoader.load(R.drawable.plus));
            }
            row.setPrimaryText(book.title);
            row.setHeight((int) (row.getBottom() * 1.5d));
            row.addSecondaryLine(book.authors);
            // Joins the localized labels with the values: with the labels "Downloads" and "Rate"
            // and 120 downloads, this gives "Downloads: 120, Rate: " followed by book.rate passed
            // through GraphicsUtils.truncate with 2.
            String downloadsText = StringFormatter.context.getString(R.string.downloads) + ": " + book.downloads + ", " + StringFormatter.context.getString(R.string.rate) + ": " + GraphicsUtils.truncate(book.rate, 2);
            row.addSecondaryLine(downloadsText);
            row.setListener(new ProfileBookAction(this, context, callback, book));
            ImageLoader.loadImage(row, book.thumbLink);
            menu.addRow(row);
        }
        if (books.size() > 0) {
            TextRow row = new TextRow(context);
            row.setPrimaryText(StringFormatter.context.getString(R.string.viewMore));
            row.setListener(new RecursiveMenuAction(this, menu, row, context, callback, parentPosition));
            menu.addRow(row);
        }
    }

    /**
     * Rows in order are two catalog sources, an "other" label row, then last commented and most
     * reading. Each row's action gets settingsCallback, which wraps context and callback, while
     * the group itself listens to callback directly.
     */
    public final RowGroup buildCatalogMenu(ReaderView context, Action callback) {
        RowGroup menu = new RowGroup(context);
        menu.setTitle(StringFormatter.context.getString(R.string.addBook));
        menu.setListener(callback);
        Action settingsCallback = new OpenSettingsScreenAction(this, context, callback);
        new LabeledItemView();
        LabeledItemView row = new LabeledItemView();
        row.setTitle("Feedbooks");
        row.setCover(BitmapLoader.load(R.drawable.feedbooks));
        row.setShowArrow(true);
        row.setListener(new OpenFeedbooksCatalogAction(this, context, settingsCallback));
        menu.addRow(row);
        row = new LabeledItemView();
        row.setTitle("Flibusta");
        row.setCover(BitmapLoader.load(R.drawable.flibusta));
        row.setShowArrow(true);
        row.setListener(new LoadCatalogAction(this, context, settingsCallback));
        menu.addRow(row);
        LabelRow labelRow = new LabelRow();
        labelRow.setText(StringFormatter.context.getString(R.string.other));
        menu.addRow(labelRow);
        row = new LabeledItemView();
        row.setTitle(StringFormatter.context.getString(R.string.lastCommented));
        row.setSubtitle(StringFormatter.context.getString(R.string.searchForLastCommented));
        row.setCover(BitmapLoader.load(R.drawable.comments));
        row.setShowArrow(true);
        row.setListener(new ShowContentListAction(this, context, settingsCallback));
        menu.addRow(row);
        row = new LabeledItemView();
        row.setTitle(StringFormatter.context.getString(R.string.mostReading));
        row.setCover(BitmapLoader.load(R.drawable.books));
        row.setShowArrow(true);
        row.setListener(new ShowQuotesAction(this, context, settingsCallback));
        menu.addRow(row);
        return menu;
    }
}
