package com.velsator.utils;

import android.graphics.Typeface;

/**
 * Aliases to the Android Typeface constants; bold-italic is the OR of both style bits.
 */
public class Font {

    public static Typeface TYPE_DEFAULT = Typeface.DEFAULT;

    public static int STYLE_NORMAL = Typeface.NORMAL;

    public static int STYLE_BOLD = Typeface.BOLD;

    public static int STYLE_ITALIC = Typeface.ITALIC;

    public static int STYLE_BOLD_ITALIC = Typeface.BOLD | Typeface.ITALIC;
}
