/*
 * Static helpers for the "book_genre" link table, which pairs a book id with a genre code rather
 * than a genre row id. Book.saveOrUpdateObject clears and rewrites a book's rows. Book.create
 * reads the codes back and turns each into a Genre through LibraryManager.getTopGenre.
 */
package com.velsator.objects.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsator.managers.DataStore;
import com.velsator.managers.LibraryManager;
import com.velsator.objects.Genre;

import java.util.ArrayList;
import java.util.List;

public class BookGenreRT {

    private static String TABLE = "book_genre";

    /**
     * Unsaved books are skipped, since they have no rows to delete.
     */
    public static void clearRelationForBook(Book book) {
        if (!book.isNew()) {
            SQLiteDatabase db = DataStore.getWritableDatabase();
            db.delete(TABLE, "bookId = " + book.getId(), null);
        }
    }

    /**
     * Inserts one row per genre, keyed by the genre's code.
     */
    public static void createRelationForBook(Book book, List<Genre> genres) {
        SQLiteDatabase db = DataStore.getWritableDatabase();
        for (Genre genre : genres) {
            ContentValues cv = new ContentValues();
            cv.put("bookId", book.getId());
            cv.put("genreCode", genre.getCode());
            db.insert(TABLE, null, cv);
        }
    }

    /**
     * Each stored code is resolved through LibraryManager.getTopGenre. The cursor is closed before
     * the list is returned.
     */
    public static List<Genre> getGenresForBook(Book book) {
        LibraryManager lm = LibraryManager.instance;
        List<Genre> genres = new ArrayList<Genre>();
        SQLiteDatabase db = DataStore.getReadableDatabase();
        Cursor cursor = db.rawQuery("select genreCode from " + TABLE + " where bookId = " + book.getId(),
                null);

        while (cursor.moveToNext()) {
            genres.add(lm.getTopGenre(cursor.getString(0)));
        }
        cursor.close();

        return genres;
    }
}
