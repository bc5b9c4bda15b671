/*
 * Static helpers for the "book_author" link table, which has one row per book and author id pair.
 * Book.saveOrUpdateObject clears a book's rows and writes them again. Book.create reads the author
 * ids back and resolves each one to an Author through LibraryManager.
 */
package com.velsator.objects.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsator.managers.DataStore;
import com.velsator.managers.LibraryManager;

import java.util.ArrayList;
import java.util.List;

public class BookAuthorRT {

    private static String TABLE = "book_author";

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
     * Deletes every link row for the author, so the author is detached from all books.
     */
    public static void clearRelationForAuthor(Author author) {
        if (!author.isNew()) {
            SQLiteDatabase db = DataStore.getWritableDatabase();
            db.delete(TABLE, "authorId = " + author.getId(), null);
        }
    }

    /**
     * Inserts one row per list entry, using each author's current id as it is.
     */
    public static void createRelationForBook(Book book, List<Author> authors) {
        SQLiteDatabase db = DataStore.getWritableDatabase();
        for (Author author : authors) {
            ContentValues cv = new ContentValues();
            cv.put("bookId", book.getId());
            cv.put("authorId", author.getId());
            db.insert(TABLE, null, cv);
        }
    }

    /**
     * Resolves each author id with LibraryManager.getAuthor, keeping the order the query returns,
     * and closes the cursor before returning.
     */
    public static List<Author> getAuthorsForBook(Book book) {
        LibraryManager lm = LibraryManager.instance;
        List<Author> authors = new ArrayList<Author>();
        SQLiteDatabase db = DataStore.getReadableDatabase();
        Cursor cursor = db.rawQuery("select authorId from " + TABLE + " where bookId = " + book.getId(),
                null);

        while (cursor.moveToNext()) {
            authors.add(lm.getAuthor(cursor.getInt(0)));
        }
        cursor.close();

        return authors;
    }
}
