package com.velsator.library;

import com.velsator.database.entities.Book;

/**
 * Holds the book that is being read.
 */
public final class CurrentBookHolder {

	/**
	 * Null until setCurrent, and again after clearCurrent.
	 */
	private static Book current;

	public static void setCurrent(Book book) {
		current = book;
	}

	public static void clearCurrent() {
		current = null;
	}
}
