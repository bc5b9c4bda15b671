/*
 * Builds an ARGB bitmap filled with a linear blend from one colour to another. The blend varies by
 * row when VERTICAL and by column otherwise. The colours are computed once along the gradient axis
 * and then copied across the other axis.
 */
package com.velsator.utils;

import android.graphics.Bitmap;

public class Gradient {

    public static final int VERTICAL = 0;

    public static final int HORIZONTAL = 1;

    public static Bitmap gradientBox(int from, int to, int destWidth, int destHeight, int orientation) {
        int max = (orientation == VERTICAL) ? destHeight : destWidth;
        int[] cols = new int[max];
        for (int i = 0; i < max; i++) {
            // The weight of from falls from max at the first pixel to 0 at the last. With max = 5,
            // i = 0 gives 5 (pure from) and i = 2 gives 2*5/4 = 2. The axis needs at least 2
            // pixels, since max - 1 is a divisor.
            cols[i] = midColor(from, to, (max - 1 - i) * max / (max - 1), max);
        }

        int[] imageArray = new int[destWidth * destHeight];
        if (orientation == VERTICAL) {
            for (int y = 0; y < destHeight; y++) {
                for (int x = 0; x < destWidth; x++) {
                    imageArray[y * destWidth + x] = cols[y];
                }
            }
        } else {
            for (int y = 0; y < destHeight; y++) {
                for (int x = 0; x < destWidth; x++) {
                    imageArray[y * destWidth + x] = cols[x];
                }
            }
        }

        return Bitmap.createBitmap(imageArray, destWidth, destHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Each channel is a weighted average: prop/denom of from plus the rest of to, truncated. E.g.
     * red 0 to 255 with prop 2 and denom 5 gives (0*2 + 255*3)/5 = 153.
     */
    static int midColor(int from, int to, int prop, int denom) {
        int a = (((from >> 24) & 0xff) * prop + ((to >> 24) & 0xff) * (denom - prop)) / denom;
        int r = (((from >> 16) & 0xff) * prop + ((to >> 16) & 0xff) * (denom - prop)) / denom;
        int g = (((from >> 8) & 0xff) * prop + ((to >> 8) & 0xff) * (denom - prop)) / denom;
        int b = (((from >> 0) & 0xff) * prop + ((to >> 0) & 0xff) * (denom - prop)) / denom;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
