/*
 * Stores one bitmap as a PNG blob in the storeImages table and decodes it back on load.
 */
package com.velsator.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public final class StoredImage extends DbRecord {
    private Bitmap bitmap;

    public StoredImage() {
    }

    public StoredImage(Bitmap b) {
        bitmap = b;
    }

    @Override
    public int save(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 does not change the stored bytes; save needs a
        // bitmap, which the no-argument constructor does not set.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        values.put("data", stream.toByteArray());
        if (isNew())
            setId((int)db.insert("storeImages", null, values));
        else
            db.update("storeImages", values, "id = " + getId(), null);
        return getId();
    }

    @Override
    public String getTableName() {
        return "storeImages";
    }

    @Override
    public void load(Cursor cursor) {
        setId(cursor.getInt(cursor.getColumnIndex("id")));
        byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
        // decodeByteArray returns null when the blob is not a decodable image, leaving bitmap
        // null.
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
