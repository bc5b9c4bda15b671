/*
 * Builds the RowGroup menus shown for a library book: a rate row and a comments row for the book
 * menu, and a comment input plus a view-comments row for the comment screen. Each row's listener
 * is an action built with this builder, the reader, the book and the caller's action, so those
 * actions can rebuild menus from the same builder.
 */
package com.velsator.menu;

import android.text.InputType;

import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.config.GraphicsUtils;
import com.velsator.events.Action;
import com.velsator.events.InputField;
import com.velsator.events.LabeledItemView;
import com.velsator.events.RowGroup;
import com.velsator.library.StringFormatter;
import com.velsator.database.entities.Book;
import com.velsator.reader.ReaderView;

public final class MenuBuilder {
	/**
	 * Catalog record from the latest buildMenu call; it may be null, as LoadBookAction passes
	 * null.
	 */
	com.velsator.catalog.Book book;

	/**
	 * Builds the comment screen. The group's listener is the caller's action, the text field sends
	 * new comments through AddCommentAction, and the view row runs CommentsAction with reopen, a
	 * BookMenuAction2 for the same book, as its follow-up.
	 */
	final RowGroup buildCommentList(final ReaderView reader, final Book book,
			final Action action) {
		final RowGroup rowGroup = new RowGroup(reader);
		rowGroup.setTitle(book.title);
		rowGroup.setListener(action);
		final BookMenuAction2 reopen = new BookMenuAction2(this,
				reader, book, action);
		final InputField inputField = new InputField();
		inputField.setTitle(StringFormatter.context
				.getString(R.string.sendComment));
		// Text class with the multi-line flag, so a comment can span several lines.
		inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		inputField.setValueListener(new AddCommentAction(this, inputField, book,
				reader, action));
		rowGroup.addRow(inputField);
		final LabeledItemView labeledItemView = new LabeledItemView();
		labeledItemView.setShowArrow(true);
		labeledItemView.setTitle(StringFormatter.context
				.getString(R.string.viewComments));
		// The subtitle uses book.commentCount as it stands now, so it changes only when that field
		// is refreshed, as LoadBookAction does.
		labeledItemView.setSubtitle(StringFormatter.context
				.getString(R.string.comments) + ": " + book.commentCount);
		labeledItemView.setListener(new CommentsAction(this, reader, book,
				reopen));
		rowGroup.addRow(labeledItemView);
		return rowGroup;
	}

	public final RowGroup buildMenu(final ReaderView reader, final Book book,
			final com.velsator.catalog.Book book2, final Action action) {
		this.book = book2;
		final RowGroup rowGroup = new RowGroup(reader);
		rowGroup.setTitle(book.title);
		rowGroup.setListener(action);
		// A single BookActionsBuilder is shared by the rate row's and the comments row's
		// listeners.
		BookActionsBuilder builder = new BookActionsBuilder(this, reader, book,
				book2, action);
		final LabeledItemView labeledItemView = new LabeledItemView();
		labeledItemView.setShowArrow(true);
		labeledItemView.setTitle(StringFormatter.context
				.getString(R.string.rate));
		labeledItemView
				.setCover(BitmapLoader.load(R.drawable.rate));
		// A rate of exactly 0.0 counts as not rated yet. Any other value follows the rate label
		// after passing through GraphicsUtils.truncate with 1.
		if (book.rate == 0.0) {
			labeledItemView.setSubtitle(StringFormatter.context
					.getString(R.string.notRated));
		} else {
			labeledItemView.setSubtitle(StringFormatter.context
					.getString(R.string.rate)
					+ ": "
					+ GraphicsUtils.truncate(book.rate, 1));
		}
		labeledItemView.setListener(new RateDialogAction(this,
				reader, book, builder));
		rowGroup.addRow(labeledItemView);
		final LabeledItemView labeledItemView2 = new LabeledItemView();
		labeledItemView2.setShowArrow(true);
		labeledItemView2.setTitle(StringFormatter.context
				.getString(R.string.comments));
		labeledItemView2
				.setCover(BitmapLoader.load(R.drawable.comments));
		// Zero comments show a separate label instead of a count; any other count is appended
		// after the comments label.
		if (book.commentCount == 0) {
			labeledItemView2.setSubtitle(StringFormatter.context
					.getString(R.string.noComments));
		} else {
			labeledItemView2.setSubtitle(StringFormatter.context
					.getString(R.string.comments) + ": " + book.commentCount);
		}
		labeledItemView2.setListener(new BookMenuAction(this,
				reader, book, builder));
		rowGroup.addRow(labeledItemView2);
		return rowGroup;
	}
}
