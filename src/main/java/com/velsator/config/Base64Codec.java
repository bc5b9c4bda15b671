package com.velsator.config;

import android.util.Base64;

/**
 * Decodes base64 text, such as the binary images of FB2 files.
 */
public final class Base64Codec {

	/**
	 * Malformed input makes Base64.decode throw IllegalArgumentException.
	 */
	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
