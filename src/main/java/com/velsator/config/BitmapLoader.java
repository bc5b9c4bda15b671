package com.velsator.config;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the drawables, by resource id or by name, once each, and makes the bitmaps that rows and
 * bars draw: stretched images, row backgrounds, placeholders and progress bars.
 */
public final class BitmapLoader {

	/**
	 * Must be set through setResources before any load by id or by name.
	 */
	private static Resources resources;

	/**
	 * Keys are the resource id as text, "name WxH" for stretched images, and "selection WxH" or
	 * "label WxH" for gradients. Entries are never removed, so every size asked for stays in
	 * memory.
	 */
	private static final Map<String, BitmapLabel> cache = new HashMap<String, BitmapLabel>();

	public static void setResources(Resources res) {
		resources = res;
	}

	/**
	 * A failed decode is stored as null, and a null entry counts as missing, so the next call
	 * decodes again.
	 */
	public static synchronized Bitmap load(int id) {
		String key = String.valueOf(id);
		Bitmap bitmap = cached(key);
		return bitmap != null ? bitmap : store(key, BitmapFactory.decodeResource(resources, id));
	}

	/**
	 * Loads the drawable with that file name; an unknown name gives null.
	 */
	public static Bitmap load(String name) {
		// Only drawables of the com.velsator package are looked up.
		return load(resources.getIdentifier(name, "drawable", "com.velsator"));
	}

	/**
	 * The named drawable stretched horizontally to the width.
	 */
	public static synchronized Bitmap loadStretched(String name, int width) {
		Bitmap source = load(name);
		// The source must exist, since its height is read. The result is cached per name and size.
		return scaled(name, source, Math.max(1, width), source.getHeight());
	}

	/**
	 * The named drawable stretched vertically to the height.
	 */
	public static synchronized Bitmap loadNamedSized(String name, int height) {
		Bitmap source = load(name);
		return scaled(name, source, source.getWidth(), Math.max(1, height));
	}

	public static synchronized Bitmap createSelectionBackground(int width, int height) {
		// Each distinct row size keeps its own cached gradient.
		String key = "selection " + width + "x" + height;
		Bitmap bitmap = cached(key);
		return bitmap != null ? bitmap : store(key, GradientBitmaps.createGradient(0xFF4254A2, 0xFF070C4B, width, height));
	}

	public static synchronized Bitmap createLabelBackground(int width, int height) {
		String key = "label " + width + "x" + height;
		Bitmap bitmap = cached(key);
		return bitmap != null ? bitmap : store(key, GradientBitmaps.createGradient(0xFFF2F2F2, 0xFFD6D6D6, width, height));
	}

	/**
	 * A new square image showing the first letter of the text, for an item that has no picture.
	 */
	public static Bitmap createPlaceholder(String text, int size) {
		// Each side is at least 1 pixel, because createBitmap rejects sizes of zero or less. This
		// bitmap is not cached, so each call makes a new one.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, size), Math.max(1, size), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0xFF5F7A8C);
		if (text != null && text.trim().length() > 0) {
			String letter = text.trim().substring(0, 1).toUpperCase();
			Paint paint = GraphicsUtils.createPaint(Fonts.defaultTypeface, Fonts.styleBold, size / 2);
			paint.setColor(0xFFFFFFFF);
			// Centres the letter across. The baseline is at (size + 0.7 × text size) / 2, so size
			// 64 gives text size 32 and a baseline of 43.2.
			canvas.drawText(letter, (size - paint.measureText(letter)) / 2, (size + paint.getTextSize() * 0.7f) / 2, paint);
		}
		return bitmap;
	}

	/**
	 * A bar 6 pixels high: a grey track, filled in the colour for the percent (0 to 100) done.
	 */
	public static void drawProgressBar(Canvas canvas, int x, int y, int width, float percent, int color) {
		Paint paint = new Paint();
		paint.setColor(0xFF888888);
		canvas.drawRect(x, y, x + width, y + 6, paint);
		paint.setColor(color);
		// Percent is clamped to 0..100 and fills the width less the 1-pixel border, so width 102
		// at 50 percent fills 50 pixels.
		canvas.drawRect(x + 1, y + 1, x + 1 + (width - 2) * Math.min(Math.max(percent, 0), 100) / 100, y + 5, paint);
	}

	private static Bitmap scaled(String name, Bitmap source, int width, int height) {
		String key = name + " " + width + "x" + height;
		Bitmap bitmap = cached(key);
		return bitmap != null ? bitmap : store(key, Bitmap.createScaledBitmap(source, width, height, true));
	}

	private static Bitmap cached(String key) {
		BitmapLabel entry = cache.get(key);
		return entry != null ? entry.icon : null;
	}

	private static Bitmap store(String key, Bitmap bitmap) {
		BitmapLabel entry = new BitmapLabel(key);
		entry.icon = bitmap;
		cache.put(key, entry);
		return bitmap;
	}
}
