package com.velsator.managers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsator.managers.storage.FoliantSQLOpenHelper;
import com.velsator.objects.PersistentObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQL Data Store Manager for Persistent objects
 */
public class DataStore {
    private static final String DATABASE = "foliant";
    private static int VERSION = 10;
    private static boolean inited = false;
    private static SQLiteDatabase wdb;
    private static SQLiteDatabase rdb;


    /**
     * Runs once; later calls keep the first context's databases.
     */
    public static void init(Context c) {
        if (!inited) {
            FoliantSQLOpenHelper dbHelpr = new FoliantSQLOpenHelper(c, DATABASE, null, VERSION);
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

    public static PersistentObject loadObject(int idVal, PersistentObject proto) throws Exception {
        // The table name and id are joined into the SQL text; a missing row yields null.
        Cursor crsr = rdb.rawQuery("select * from " + proto.tableName() + " where id = " + idVal, null);
        PersistentObject po = null;
        if (crsr.getCount() > 0) {
            crsr.moveToFirst();
            // The prototype's class needs a public no-argument constructor, because each row
            // creates a new instance of it.
            po = (PersistentObject) proto.getClass().newInstance();

            po.create(crsr);
        }
        crsr.close();
        return po;
    }

    public static void saveOrUpdateObject(PersistentObject po) throws Exception {
        po.saveOrUpdateObject(wdb);
    }

    public static <T extends PersistentObject> void saveOrUpdateObjects(List<T> po, T proto) throws Exception {
        // Either every object is saved or, if one throws, endTransaction without
        // setTransactionSuccessful rolls back all of them.
        wdb.beginTransaction();
        try {
            for (T p : po) {
                saveOrUpdateObject(p);
            }
            wdb.setTransactionSuccessful();
        } catch (Exception e) {
            throw e;
        } finally {
            wdb.endTransaction();
        }
    }

    public static void deleteObject(PersistentObject po) {
        wdb.delete(po.tableName(), "id = " + po.getId(), null);
    }

    @SuppressWarnings("unchecked")
    public static <T extends PersistentObject> List<T> loadList(T proto) throws Exception {
        List<PersistentObject> ret = new ArrayList<PersistentObject>();
        Cursor crsr = rdb.rawQuery("select * from " + proto.tableName(), null);
        PersistentObject po = null;
        while (crsr.moveToNext()) {
            po = (PersistentObject) proto.getClass().newInstance();
            po.create(crsr);
            ret.add(po);
        }
        crsr.close();
        // The double cast reuses the list built as PersistentObject; its items are instances of
        // the prototype's class.
        return (List<T>) (List) ret;
    }

    @SuppressWarnings("unchecked")
    public static <T extends PersistentObject> List<T> loadList(T proto, String where) throws Exception {
        List<PersistentObject> ret = new ArrayList<PersistentObject>();
        // The where text is inserted into the SQL as given, so the caller must pass a complete
        // condition.
        Cursor crsr = rdb.rawQuery("select * from " + proto.tableName() + " where " + where, null);
        PersistentObject po = null;
        while (crsr.moveToNext()) {
            po = (PersistentObject) proto.getClass().newInstance();
            po.create(crsr);
            ret.add(po);
        }
        crsr.close();

        return (List<T>) (List) ret;
    }

    public static void cleanAllRecords(PersistentObject proto) {
        // Passing a null where clause deletes every row of the prototype's table.
        wdb.delete(proto.tableName(), null, null);
    }
}
