/*
 * Pairs a bitmap with the string key it is stored under.
 */
package com.velsator.catalog;

import android.graphics.Bitmap;

final class BitmapEntry {
  public Bitmap bitmap;
  public String key;

  public BitmapEntry(String key, Bitmap bitmap) {
    this.bitmap = bitmap;
    this.key = key;
  }
}
