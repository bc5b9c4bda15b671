/*
 * Maintains the book_author link table between books and authors. Book.save calls deleteFor and
 * then saveAuthors to rewrite a book's rows, and Book.load calls loadAuthors to map stored author
 * ids back to library Author objects.
 */
package com.velsator.database.entities;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsator.library.BookFinalizer;
import com.velsator.library.BookLibrary;

import java.util.ArrayList;
import java.util.List;

public final class BookAuthors {

    private static String table = "book_author";

    public static void deleteFor(Book book){
        // A book without a stored id has no link rows to remove.
        if (!book.isNew()) {
            BookFinalizer.getWritableDatabase().delete(table, "bookId = " + book.getId(), null);
        }
    }

    public static void saveAuthors(Book book, List<Author> authors) {
        SQLiteDatabase db = BookFinalizer.getWritableDatabase();
        for (Author a : authors){
            ContentValues values = new ContentValues();
            values.put("bookId", book.getId());
            // Uses each author's id as it stands, so authors need stored ids first.
            values.put("authorId", a.getId());
            db.insert(table, null, values);
        }
    }

    public static List<Author> loadAuthors(Book book){
        BookLibrary bl = BookLibrary.instance;
        List<Author> res = new ArrayList<Author>();
        Cursor c = BookFinalizer.getReadableDatabase().rawQuery(
                "select authorId from " + table + " where bookId = " + book.getId(), null);
        try {
            while (c.moveToNext()){
                res.add(bl.findAuthorById(c.getInt(0)));
            }
        } finally {
            c.close();
        }
        return res;
    }


}
