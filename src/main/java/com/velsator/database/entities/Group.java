/*
 * Maps a named group to the "groups" table: save inserts or updates the name by id, and load reads
 * the id and name back. The book list, visibility level and parent filter live only in memory.
 */
package com.velsator.database.entities;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsator.model.DbRecord;
import com.velsator.model.ListFilter;

import java.util.ArrayList;
import java.util.List;

public final class Group extends DbRecord {

    private String name; 
    private List<Book> books=new ArrayList<Book>();
    /**
     * Starts at 1; hide sets it to 0, and neither value is saved.
     */
    private int visibilityLevel=1;
	private ListFilter parent;
	
	@Override
	public int save(SQLiteDatabase db) {
		ContentValues v = new ContentValues();
		v.put("name", this.name);

        if (isNew()){
            // The row id returned by db.insert becomes the group's id.
            this.setId((int) db.insert(getTableName(), null, v));
        } else {
            db.update(getTableName(), v, "id = " + this.getId(), null);
        }
		return getId();
	}

	@Override
	public String getTableName() {
		return "groups";
	}

	@Override
	public void load(Cursor cursor) {
        this.setId(cursor.getInt(cursor.getColumnIndex("id")));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
	}

	public void setParent(ListFilter parent) {
		this.parent = parent;
	}

    public void setName(String name) {
        this.name = name;
    }

    public ListFilter getParent() {
        return parent;
    }

    public void hide() {
        visibilityLevel = 0;
    }

    public String getName() {
        return name;
    }

    public List<Book> getBooks() {
        return books;
    }

    @Override
    public boolean equals(Object o){
        if (o==null){
            return false;
        }
        return name.equals(((Group)o).name);
    }
}
