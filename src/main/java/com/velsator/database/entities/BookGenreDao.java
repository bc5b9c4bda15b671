/*
 * Stores and reads the link between a book and its genres in the book_genre table, one row per
 * book id and genre code. saveForBook only inserts, so rewriting a book's genres takes
 * deleteForBook first or the old rows remain. loadForBook turns the stored codes back into Genre
 * objects through the library instance.
 */
package com.velsator.database.entities;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsator.library.BookFinalizer;
import com.velsator.library.BookLibrary;
import com.velsator.model.Genre;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BookGenreDao {
	
	private static String tableName = "book_genre";

	public static void deleteForBook(final Book book) {
		// An unsaved book has no rows to remove, so no delete is issued for it.
		if (!book.isNew()) {
			BookFinalizer.getWritableDatabase().delete(tableName, "bookId = " + book.getId(), null);
		}
	}

	public static void saveForBook(final Book book, final List genres) {
		final SQLiteDatabase database = BookFinalizer.getWritableDatabase();
		// Each element is cast to Genre, a duplicate genre becomes a duplicate row, and an empty
		// list writes nothing.
		for (Iterator iterator = genres.iterator(); iterator.hasNext();) {
			Genre genre = (Genre) iterator.next();
			ContentValues values = new ContentValues();
			values.put("bookId", book.getId());
			values.put("genreCode", genre.getCode());
			database.insert(tableName, null, values);
		}
	}

	public static List<Genre> loadForBook(final Book book) {
		final BookLibrary library = BookLibrary.instance;
		final List<Genre> genres = new ArrayList<Genre>();
		final Cursor cursor = BookFinalizer.getReadableDatabase().rawQuery((new StringBuilder("select genreCode from ")).append(tableName).append(" where bookId = ").append(book.getId()).toString(), null);
		// Each stored code is resolved through the library, so the list can hold whatever
		// findGenreByName returns for unknown codes. The cursor is closed once read.
		try {
			for (; cursor.moveToNext(); genres.add(library.findGenreByName(cursor.getString(0))));
		} finally {
			cursor.close();
		}
		// With no matching rows the list is empty rather than null.
		return genres;
	}

}
