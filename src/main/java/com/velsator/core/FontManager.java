package com.velsator.core;

import android.os.Environment;

import com.velsator.config.GraphicsUtils;
import com.velsator.model.TextStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fonts a style can use: the three system families, then the font files found in the fonts
 * folder of the external storage. A font is known by its path.
 */
public final class FontManager {

	public static final FontManager INSTANCE = new FontManager();

	/**
	 * A new list is built from the disk on each call. The system families come first, and their
	 * paths start with "__".
	 */
	public List<TextStyle> getFonts() {
		List<TextStyle> fonts = new ArrayList<TextStyle>();
		fonts.add(new TextStyle("__serif", "Serif"));
		fonts.add(new TextStyle("__sans_serif", "Sans serif"));
		fonts.add(new TextStyle("__monospace", "Monospace"));
		// listFiles gives null for a missing or unreadable folder, which leaves only the three
		// system families.
		File[] files = new File(Environment.getExternalStorageDirectory(), "fonts").listFiles();
		if (files != null) {
			for (File f : files) {
				String name = f.getName().toLowerCase();
				if (name.endsWith(".ttf") || name.endsWith(".otf")) {
					fonts.add(new TextStyle(f.getPath(), GraphicsUtils.baseName(f.getPath())));
				}
			}
		}
		return fonts;
	}

	/**
	 * Returns null for a path that is not among the fonts.
	 */
	public TextStyle getFont(String path) {
		// Scans the fonts folder again on every lookup.
		for (TextStyle font : getFonts()) {
			if (font.getFontPath().equals(path)) {
				return font;
			}
		}
		return null;
	}
}
