/*
 * Shared typeface and style values that paints are built from, such as the bold style used for
 * placeholder letters.
 */
package com.velsator.config;

import android.graphics.Typeface;

public class Fonts {

    public static Typeface defaultTypeface = Typeface.DEFAULT;

    public static int styleNormal = Typeface.NORMAL;

    public static int styleBold = Typeface.BOLD;

    public static int styleItalic = Typeface.ITALIC;

    public static int styleBoldItalic = Typeface.BOLD | Typeface.ITALIC;
}
