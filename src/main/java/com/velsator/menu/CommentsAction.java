/*
 * Lists the comments stored on a book, one row per entry in book.commentList, and pushes the list
 * as a new screen. Each row uses the comment as both title and subtitle and opens
 * CommentItemAction to show it in full. Back runs the parent action.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.database.entities.Book;
import com.velsator.events.Action;
import com.velsator.events.LabeledItemView;
import com.velsator.events.RowGroup;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;

import java.io.IOException;
import java.util.Iterator;

final class CommentsAction implements Action {
	private MenuBuilder owner;
	private final ReaderView screen;
	private final Book book;
	private final Action parent;

	CommentsAction(MenuBuilder execute, ReaderView screen, Book book, Action parent) {
		this.owner = execute;
		this.screen = screen;
		this.book = book;
		this.parent = parent;
	}
    @Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
		RowGroup rowGroup = new RowGroup(screen);
    	rowGroup.setTitle(StringFormatter.context.getString(R.string.comments));	
    	rowGroup.setListener(parent);
    	Iterator iterator = book.commentList.iterator();
    	while(iterator.hasNext()) {
    		// Each entry is cast to String, so commentList must hold only strings or this line
    		// throws ClassCastException.
    		String comment = (String)iterator.next();
    		LabeledItemView labeledItemView = new LabeledItemView();
    		labeledItemView.setTitle(comment);
    		labeledItemView.setSubtitle(comment);
    		labeledItemView.setListener(new CommentItemAction(owner, screen, comment));
    		rowGroup.addRow(labeledItemView);
    	}
		screen.openGroup(rowGroup);
	}
}
