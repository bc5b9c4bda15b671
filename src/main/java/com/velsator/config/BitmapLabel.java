/*
 * Pairs label text with a bitmap icon; the constructor leaves icon null.
 */
package com.velsator.config;

import android.graphics.Bitmap;

final class BitmapLabel{
    String text;
    Bitmap icon;

    public BitmapLabel(String text) {
        this.text = text;
    }
	}
