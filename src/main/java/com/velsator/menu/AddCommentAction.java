/*
 * Adds the text typed into an input field as a comment on a book, then confirms with a popup. If
 * the book is new and its globalId is not registered with the DocumentParser instance, the owner's
 * book is registered first. The comment is then added to the book's local list and sent to the
 * parser, and the count the parser returns becomes commentCount. Only books that are not new are
 * saved to the library, and the popup's OK button runs a BookListAction built from this action.
 */
package com.velsator.menu;

import com.velsator.R;

import java.io.IOException;

import com.velsator.config.MessageBubble;
import com.velsator.database.entities.Book;
import com.velsator.events.Action;
import com.velsator.events.InputField;
import com.velsator.library.BookLibrary;
import com.velsator.library.DocumentParser;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;

final class AddCommentAction implements Action {
	final MenuBuilder owner;
	private final InputField input;
	private final Book book;
	private final ReaderView view;
	private final Action callback;

	AddCommentAction(MenuBuilder owner, InputField input, Book book, ReaderView view, Action callback) {
		this.owner = owner;
		this.input = input;
		this.book = book;
		this.view = view;
		this.callback = callback;
	}

	@Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {
		String text = this.input.getText();
		// Null, empty or whitespace-only text, such as "   ", does nothing: no comment, no save
		// and no popup.
		if(text != null && !text.trim().equals("")) {
			if(this.book.isNew() && !DocumentParser.instance.isRegistered(this.book.globalId)) {
				DocumentParser.instance.register(this.owner.book);
			}

			this.book.commentList.add(text);
			int count = DocumentParser.instance.addComment(this.book.globalId, text);
			this.book.commentCount = count;
			if(!this.book.isNew()) {
				BookLibrary.saveBook(this.book);
			}

			MessageBubble dialog = new MessageBubble(this.view);
			dialog.setTitle(StringFormatter.context.getString(R.string.comment));
			dialog.setMessage(StringFormatter.context.getString(R.string.commentMessage));
			dialog.setTopText("OK");
			dialog.setTopListener(new BookListAction(this, this.view, this.book, this.callback));
			this.view.showPopup(dialog);
		}
	}
}
