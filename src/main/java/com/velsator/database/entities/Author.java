/*
 * Maps an author row in the "authors" table to an object and back: save inserts a new row or
 * updates the existing one by id, and load reads the id and name columns from a cursor. Books are
 * attached in memory through addBook. Equality and hashing rest on the three name fields, so
 * authors with the same names compare equal.
 */
package com.velsator.database.entities;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsator.model.DbRecord;

import java.util.ArrayList;
import java.util.List;

public final class Author extends DbRecord {

    private String firstName, lastName, middleName;
    private List<Book> books=new ArrayList<Book>();
    /**
     * Held in memory only; neither save nor load touches it.
     */
    private String sortName;

    @Override
    public int save(SQLiteDatabase db) {
        ContentValues v = new ContentValues();
        v.put("firstName", this.firstName);
        v.put("lastName", this.lastName);
        v.put("middleName", this.middleName);

        if (isNew()){
            setId((int) db.insert(getTableName(), null, v));
        }else{
            db.update(getTableName(), v, "id = " + this.getId(), null);
        }
        return getId();
    }

    @Override
    public String getTableName() {
        return "authors";
    }

    @Override
    public void load(Cursor cursor) {
        this.setId(cursor.getInt(cursor.getColumnIndex("id")));
        this.firstName = cursor.getString(cursor.getColumnIndex("firstName"));
        this.lastName = cursor.getString(cursor.getColumnIndex("lastName"));
        this.middleName = cursor.getString(cursor.getColumnIndex("middleName"));
        
    }

    /**
     * Ignores null and books already listed, so repeated linking from Book.addAuthor adds each
     * book once.
     */
    public void addBook(Book book){
        if (book==null){
            return;
        }
        if (books.contains(book)){
            return;
        }
        books.add(book);
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
    
    public List<Book> getBooks(){
        return books;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    /**
     * The middle name is left out, and a missing part becomes empty, so a null first name with
     * last name "Doe" gives "Doe".
     */
    public String getFullName(){
        return ((firstName==null?"":firstName) + " " + (lastName==null?"":lastName)).trim();
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    @Override
    public boolean equals(Object a){
        if (a==null){
            return false;
        }
        if (a instanceof Author){
            // Compares the concatenated names, so a null field takes part as the text "null", the
            // same way hashCode below builds its value.
            String str1 = ((Author) a).firstName + ((Author) a).lastName + ((Author) a).middleName;
            String str2 = firstName + lastName + middleName;
            return str1.equals(str2);
        }
        return false;
    }

    @Override
    public int hashCode(){
        return (firstName + lastName + middleName).hashCode();
    }
}
