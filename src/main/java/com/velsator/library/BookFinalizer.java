/*
 * Static persistence helpers around one SQLite database, which initialize() opens once and must
 * run before any other call. Loads build plain select statements from a prototype's table name and
 * let each Persistable fill itself from the cursor. Saves hand the writable handle to the object's
 * own save(), and saveAll wraps a whole list of them in one transaction.
 */
package com.velsator.library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsator.database.entities.Book;
import com.velsator.library.database.DatabaseHelper;
import com.velsator.model.DbRecord;
import com.velsator.model.Persistable;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQL Data Store Manager for Persistent objects
 */
public class BookFinalizer {
    private static final String DATABASE = "foliant";
    private static int VERSION = 10;
    /**
     * Guards initialize(), so later calls with another context keep the first handles.
     */
    private static boolean inited = false;
    private static SQLiteDatabase wdb;
    private static SQLiteDatabase rdb;


    public static void initialize(Context c) {
        if (!inited) {
            DatabaseHelper dbHelpr = new DatabaseHelper(c, DATABASE, VERSION);
            wdb = dbHelpr.getWritableDatabase();
            rdb = dbHelpr.getReadableDatabase();
            inited = true;
        }
    }

    public static SQLiteDatabase getWritableDatabase() {
        return wdb;
    }

    public static SQLiteDatabase getReadableDatabase() {
        return rdb;
    }

    /**
     * Fills the prototype from the row with that id and returns it; a missing row yields null.
     */
    public static Persistable load(int idVal, Persistable proto) {
        // The table name and the id are spliced straight into the SQL text.
        Cursor crsr = rdb.rawQuery("select * from " + proto.getTableName() + " where id = " + idVal, null);
        Persistable po = null;
        if (crsr.getCount() > 0) {
            crsr.moveToFirst();
            // The prototype itself is filled and returned, so the caller's object is changed; only
            // the first row is read.
            po = proto;

            po.load(crsr);
        }
        crsr.close();
        return po;
    }

    public static int save(Persistable po) {
        return po.save(wdb);
    }

    /**
     * Saves the book so that it gets its id.
     */
    public static void finish(Book book) {
        save(book);
    }

    public static <T extends Persistable> void saveAll(List<T> po) {
        // All the saves commit together: an exception in any save skips setTransactionSuccessful,
        // and endTransaction in finally then rolls every one of them back.
        wdb.beginTransaction();
        try {
            for (T p : po) {
                save(p);
            }
            wdb.setTransactionSuccessful();
        } finally {
            wdb.endTransaction();
        }
    }

    public static void delete(DbRecord po) {
        wdb.delete(po.getTableName(), "id = " + po.getId(), null);
    }

    /**
     * Each row becomes a new instance of the prototype's runtime class, so that class needs an
     * accessible no-argument constructor; reflection failures are thrown to the caller.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Persistable> List<T> loadAll(T proto) throws IllegalAccessException, InstantiationException {
        List<Persistable> ret = new ArrayList<Persistable>();
        Cursor crsr = rdb.rawQuery("select * from " + proto.getTableName(), null);
        Persistable po = null;
        while (crsr.moveToNext()) {
            po = (Persistable) proto.getClass().newInstance();
            po.load(crsr);
            ret.add(po);
        }
        crsr.close();
        // The double cast reuses the list built as Persistable; its items are instances of
        // the prototype's class.
        return (List<T>) (List) ret;
    }

    /**
     * The where string is appended verbatim after "where", so it must be a complete SQL condition.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Persistable> List<T> findAll(T proto, String where) throws IllegalAccessException, InstantiationException {
        List<Persistable> ret = new ArrayList<Persistable>();
        Cursor crsr = rdb.rawQuery("select * from " + proto.getTableName() + " where " + where, null);
        Persistable po = null;
        while (crsr.moveToNext()) {
            po = (Persistable) proto.getClass().newInstance();
            po.load(crsr);
            ret.add(po);
        }
        crsr.close();

        return (List<T>) (List) ret;
    }

    public static void reset(Persistable proto) {
        // A null where clause deletes every row of the table.
        wdb.delete(proto.getTableName(), null, null);
    }
}
