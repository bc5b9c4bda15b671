/*
 * Holds one author's name parts and the books linked to that author in memory, and stores first,
 * last and middle name in the "authors" table. Equality and hash come from the concatenated first,
 * last and middle names, so two separate instances with the same names count as the same author in
 * list lookups such as the duplicate checks in Book.addAuthor.
 */
package com.velsator.objects.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsator.objects.PersistentObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Author extends PersistentObject {

    /**
     * Null name parts become empty and trim drops the spare outer spaces, so first "Leo" with a
     * null last name gives "Leo". The middle name is left out.
     */
    public String getAuthorName() {
        return ((getFirstName() == null ? "" : getFirstName() + " ") + " " + (getLastName() == null ? "" : getLastName())).trim();
    }

    /**
     * Filled only through addBook. saveOrUpdateObject does not write it, because the book-author
     * links are written from the Book side through BookAuthorRT.
     */
    private List<Book> books = new ArrayList<Book>();

    private String firstName;

    private String lastName;

    private String middleName;

    private String nickName;

    public List<Book> getBooks() {
        return books;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Skips null and any book already present by Book.equals, which compares source path and url.
     */
    public void addBook(Book book) {
        if (book != null && !books.contains(book)) {
            books.add(book);
        }
    }


    @Override
    public String tableName() {
        return "authors";
    }

    @Override
    public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("firstName", getFirstName());
        cv.put("lastName", getLastName());
        cv.put("middleName", getMiddleName());

        if (isNew()) {
            long result = db.insert(tableName(), null, cv);
            setId((int) result);
        } else {
            db.update(tableName(), cv, "id = " + getId(), null);
        }
        return getId();
    }

    @Override
    public void create(Cursor cursor) throws IOException {
        // Reads columns by name. The nickname is not read, matching what saveOrUpdateObject
        // writes.
        setId(cursor.getInt(cursor.getColumnIndex("id")));
        setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
        setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
        setMiddleName(cursor.getString(cursor.getColumnIndex("middleName")));
    }

    /**
     * Null parts join as the text "null", so first "A", last "B" and a null middle name give
     * "ABnull". The id is not compared.
     */
    public boolean equals(Object compAuthor) {
        if (compAuthor != null && compAuthor instanceof Author) {

            String compStr = ((Author) compAuthor).getFirstName() +
                    ((Author) compAuthor).getLastName() +
                    ((Author) compAuthor).getMiddleName();

            String str = getFirstName() + getLastName() + getMiddleName();

            return compStr.equals(str);
        } else {
            return false;
        }
    }

    /**
     * Uses the same concatenation as equals, so equal authors hash alike.
     */
    public int hashCode() {
        return (getFirstName() + getLastName() + getMiddleName()).hashCode();
    }
}
