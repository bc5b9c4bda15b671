/*
 * Fills an rw by rh bitmap with a vertical blend from the color from at the top to to at the
 * bottom.
 */
package com.velsator.config;

import android.graphics.Bitmap;

public final class GradientBitmaps{
	public static Bitmap createGradient(int from, int to, int rw, int rh)
	{
		int[] gradient = new int[rh];
		for(int y = 0; y<rh; y++){
			// factor falls from rh at the top row to 0 at the bottom, and rh-1 divides it, so rh
			// must be at least 2; with rh=3 the middle row takes one third of from and two thirds
			// of to.
			int factor = ((rh-1-y)*rh)/(rh-1);
			int a = ((from>>24&0xff)*factor+(to>>24&0xff)*(rh-factor))/rh;
			int r = ((from>>16&0xff)*factor+(to>>16&0xff)*(rh-factor))/rh;
			int g = ((from>>8&0xff)*factor+(to>>8&0xff)*(rh-factor))/rh;
			int b = ((from>>0&0xff)*factor+(to>>0&0xff)*(rh-factor))/rh;
			gradient[y] = (a<<24)|(r<<16)|(g<<8)|(b);
		}
		int[] result = new int[rw*rh];
		for(int y = 0; y<rh; y++)
			for(int x = 0; x<rw; x++)
				result[y*rw+x] = gradient[y];
		return Bitmap.createBitmap(result, rw, rh, Bitmap.Config.ARGB_8888);
	}
}
