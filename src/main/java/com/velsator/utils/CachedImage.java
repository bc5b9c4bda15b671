/*
 * Pairs a data string with a Bitmap that starts out unset.
 */
package com.velsator.utils;

import android.graphics.Bitmap;

class CachedImage {

    Bitmap image;

    String data;

    public CachedImage(String data) {
        this.data = data;
    }
}
