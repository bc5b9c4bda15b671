package com.velsator.library;

import android.content.Context;

/**
 * The application context, set by FoliantActivity, through which texts are read from the
 * string resources.
 */
public final class StringFormatter {

	public static Context context;

	/**
	 * The args fill the placeholders of the string resource id; context must be set before this is
	 * called.
	 */
	public static String formatString(int id, Object... args) {
		return context.getString(id, args);
	}
}
