/*
 * Stores the latest DisplayMetrics statically and sorts its density into a dpi tier with a
 * matching base font size. updateMetrics must run before the screen size getters, which read
 * metrics directly.
 */
package com.velsator.library;

import android.util.DisplayMetrics;

/**
 * The manager to deal with density calculations
 */
public class DisplayScale {

	private static final int LDPI = 120;
	private static final int MDPI = 160;
	private static final int HDPI = 240;
	private static final int XDPI = 320;

	private static final int XFT = 90;
	private static final int HFT = 72;
	private static final int MFT = 48;
	private static final int LFT = 36;

	private static DisplayMetrics metrics;
	private static int dpi = MDPI;
	private static int ft = MFT;

	public static void updateMetrics(DisplayMetrics newMetrics) {
		metrics = newMetrics;
		// Picks the highest tier not above densityDpi, e.g. 300 gives 240 and 72. Below 160
		// nothing changes, so the previous values (initially 160 and 48) stay.
		if (metrics.densityDpi >= XDPI) {
			dpi = XDPI;
			ft = XFT;
		} else {
			if (metrics.densityDpi >= HDPI) {
				dpi = HDPI;
				ft = HFT;
			} else {
				if (metrics.densityDpi >= MDPI) {
					dpi = MDPI;
					ft = MFT;
				}
			}
		}
	}

	public static int getScreenWidth() {
		return metrics.widthPixels;
	}

	public static int getScreenHeight() {
		return metrics.heightPixels;
	}

	public static int getDPI() {
		return dpi;
	}

	public static int getLargeSize() {
		// 20% above the base size, truncated: 48 gives 57.
		int dp = (int) (ft + ft * 0.2);
		return dp;
	}

	public static int getBaseSize() {
		return ft;
	}

	public static float scale(float in) {
		// Multiplies by the tier value itself, e.g. scale(1) at the 240 tier returns 240.
		return dpi * in;
	}
}
