/*
 * Action that opens a list of five rating rows for a book, titled with the rate string, a space
 * and the book title. Row i, for i from 1 to 5, shows the rate string followed by ": i" and gets a
 * RateBookAction carrying i with the same owner, view, book and callback, so tapping the third row
 * passes 3. The group's listener is the callback.
 */
package com.velsator.menu;

import com.velsator.R;

import java.io.IOException;

import com.velsator.config.BitmapLoader;
import com.velsator.database.entities.Book;
import com.velsator.events.Action;
import com.velsator.events.LabeledItemView;
import com.velsator.events.RowGroup;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;

final class RateDialogAction implements Action {
	private MenuBuilder owner;
	private final ReaderView view;
	private final Book book;
	private final Action callback;

	RateDialogAction(MenuBuilder owner, ReaderView view, Book book, Action callback) {
		this.owner = owner;
		this.view = view;
		this.book = book;
		this.callback = callback;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
		RowGroup group = new RowGroup(view);
		group.setTitle(StringFormatter.context.getString(R.string.rate) + " " + book.title);
		group.setListener(callback);

		for(int i = 1; i <= 5; ++i) {
			LabeledItemView item = new LabeledItemView();
			item.setCover(BitmapLoader.load(R.drawable.rate));
			item.setTitle(StringFormatter.context.getString(R.string.rate) + ": " + i);
			item.setListener(new RateBookAction(owner, view, book, i, callback));
			group.addRow(item);
		}

		// Opens the rating list as a new screen.
		view.openGroup(group);
	}
}
