/*
 * Action that converts the number typed in the input field into a bookmark position and opens the
 * book there through BookMenuFactory.readBook.
 */
package com.velsator.menu;

import com.velsator.reader.ReaderView;
import com.velsator.database.entities.Book;
import com.velsator.database.entities.Bookmark;
import com.velsator.epub.EpubException;
import com.velsator.events.Action;
import com.velsator.events.InputField;

import java.io.IOException;

/**
 * Moves the reading position to the entered percentage, clamped to 0..100.
 */
final class SetPositionByPercentAction implements Action{

    private BookMenuFactory reader;
	private final InputField position;
	private final Book book;
	private final ReaderView host;
    private final Action next;

    SetPositionByPercentAction(BookMenuFactory reader, InputField position, Book book, ReaderView host, Action next) {
        this.reader = reader;
        this.position = position;
        this.book = book;
        this.host = host;
        this.next = next;
    }

    @Override
    public final void run() throws EpubException, IOException, IllegalAccessException, InstantiationException {

		Bookmark mark = new Bookmark();

		// Double.parseDouble throws NumberFormatException for text that is not a number, so bad
		// input ends run before any bookmark is used.
		double percents = Double.parseDouble(position.getText());

		if (percents >= 100.0) {
			percents = 100.0;
		}

		if (percents < 0.0) {
			percents = 0.0;
		}

		// The scale stops 100 short of endPosition, matching the end-jump action. With endPosition
		// 10100, an entry of 50 gives 0.5 * 10000 = 5000, and 100 gives 10000.
		mark.position = (int)(percents/100.0 * (book.endPosition-100L));

        BookMenuFactory.readBook(host, book, mark, next);
    }
}
