/*
 * A drawable button whose face is four corner bitmaps, two stretched edges, two border lines and a
 * gradient background carrying centred text, an icon and an optional badge. The face is cached:
 * setters, press, release and setToggled only set dirty, and the next draw rebuilds the pieces
 * before blitting them onto the PageView at left and top. The caller decides when to press,
 * release and click, using contains for hit testing, and click hands off to the listener.
 */
package com.velsator.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextPaint;

import com.velsator.config.BitmapLoader;
import com.velsator.config.Fonts;
import com.velsator.config.GradientBitmaps;
import com.velsator.config.GraphicsUtils;
import com.velsator.epub.EpubException;
import com.velsator.events.Action;
import com.velsator.reader.PageView;

import java.io.IOException;

import org.json.JSONException;

public final class Button {
	
	private int width;
	
	private int height;
	
	public int left;
	
	public int top;
	
	/**
	 * Starts true so the first draw builds the bitmaps; cleared once they match the current size,
	 * text, icon and state.
	 */
	private boolean dirty = true;
	
	/**
	 * When set, the frame is drawn only while pressed or toggled; otherwise just the icon and
	 * badge appear.
	 */
	private boolean iconOnly;
	
	private Bitmap icon;
	
	private Bitmap topLeft;
	
	private Bitmap topRight;
	
	private Bitmap bottomLeft;
	
	private Bitmap bottomRight;
	
	private Bitmap topEdge;
	
	private Bitmap bottomEdge;
	
	private Bitmap background;
	
	private int borderColor;
	
	private String text;
	
	/**
	 * -1 has every bit set, which is opaque white as an ARGB colour.
	 */
	private int textColor = -1;
	
	public Action listener;
	
	private boolean pressed;
	
	private boolean toggled;
	
	/**
	 * Assigning the badge does not set dirty, so a framed face shows it only after the next
	 * rebuild.
	 */
	public Bitmap badge;
	
	public Button() {	
	}
	
	public Button(final int sizeX, final int sizeY) {
		width = sizeX;
		height = sizeY;
	}
	
	public Button(final String caption) {
		text = caption;
	}
	
	public final void setIconOnly() {
		iconOnly = true;
	}
	
	public final void setWidth(final int newWidth) {
		width = newWidth;
		dirty = true;
	}

	public final void setIcon(final Bitmap bitmap) {
		icon = bitmap;
		dirty = true;
	}

	public final void setText(final String value) {
		text = value;
		dirty = true;
	}
	
	public final void draw(final PageView view) {
		// Rebuild the frame pieces and the face bitmap after a state change
		if (dirty) {
			// The three states differ only in the bitmap name prefix and the gradient colours.
			if (pressed) {
				topLeft = BitmapLoader.load("button_pressed_tl");
				topRight = BitmapLoader.load("button_pressed_tr");
				bottomLeft = BitmapLoader.load("button_pressed_bl");
				bottomRight = BitmapLoader.load("button_pressed_br");
				// The edge fills the gap between the corners, e.g. width 100 with 6-pixel corners
				// gives an 88-pixel edge.
				topEdge = BitmapLoader.loadStretched("button_pressed_t", width - topLeft.getWidth() - topRight.getWidth());
				bottomEdge = BitmapLoader.loadStretched("button_pressed_b", width - bottomLeft.getWidth() - bottomRight.getWidth());
				borderColor = 0;
				// Two pixels narrower than the button to leave the one-pixel side borders, and as
				// tall as the space between the edges.
				background = Bitmap.createBitmap(width - 2, height - topEdge.getHeight() - bottomEdge.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(background);
				canvas.drawBitmap(GradientBitmaps.createGradient(0xFF4254A2, 0xFF070C4B, width - 2, height - bottomEdge.getHeight() - topEdge.getHeight()), 0, 0, null);
			} else {
				if (toggled) {
					topLeft = BitmapLoader.load("button_toggled_tl");
					topRight = BitmapLoader.load("button_toggled_tr");
					bottomLeft = BitmapLoader.load("button_toggled_bl");
					bottomRight = BitmapLoader.load("button_toggled_br");
					topEdge = BitmapLoader.loadStretched("button_toggled_t", width - topLeft.getWidth() - topRight.getWidth());
					bottomEdge = BitmapLoader.loadStretched("button_toggled_b", width - bottomLeft.getWidth() - bottomRight.getWidth());
					borderColor = 0;
					background = Bitmap.createBitmap(width - 2, height - topEdge.getHeight() - bottomEdge.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(background);
					canvas.drawBitmap(GradientBitmaps.createGradient(0xFF606060, 0xFF878787, width - 2, height - bottomEdge.getHeight() - topEdge.getHeight()), 0, 0, null);
				} else {
					topLeft = BitmapLoader.load("button_tl");
					topRight = BitmapLoader.load("button_tr");
					bottomLeft = BitmapLoader.load("button_bl");
					bottomRight = BitmapLoader.load("button_br");
					topEdge = BitmapLoader.loadStretched("button_t", width - topLeft.getWidth() - topRight.getWidth());
					bottomEdge = BitmapLoader.loadStretched("button_b", width - bottomLeft.getWidth() - bottomRight.getWidth());
					borderColor = 0;
					background = Bitmap.createBitmap(width - 2, height - topEdge.getHeight() - bottomEdge.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(background);
					canvas.drawBitmap(GradientBitmaps.createGradient(0xFF394A5B, 0xFF050910, width - 2, height - bottomEdge.getHeight() - topEdge.getHeight()), 0, 0, null);
				}
			}
			// Text and icon are painted into the background bitmap itself, so they are drawn once
			// per rebuild.
			Canvas canvas = new Canvas(background);
			if (text != null && !"".equals(text)) {			
				// Text size is height / 2.5, e.g. 20 for a 50-pixel button.
				TextPaint paint = GraphicsUtils.createPaint(Fonts.defaultTypeface, Fonts.styleNormal, (int) (height / 2.5f));
				paint.setColor(textColor);
				int textWidth = (int) paint.measureText(text);
				// Offsets are in background coordinates; the -1 makes up for the background being
				// drawn one pixel right of left.
				int offsetX = (width - textWidth) / 2 - 1;
				int offsetY = (int) ((height - paint.getTextSize()) / 2 - 4);
				// Pressed and toggled faces shift the content one pixel down and right.
				if (pressed || toggled) {
					offsetX++;
					offsetY++;
				}
				// drawText takes a baseline, so the top offset becomes one by adding the text size
				// and subtracting the descent.
				canvas.drawText(text, offsetX, offsetY + paint.getTextSize() - paint.getFontMetrics().descent, paint);
			}
			if (icon != null) {
				int iconWidth = icon.getWidth();
				int iconHeight = icon.getHeight();
				int offsetX = (width - iconWidth) / 2 - 1;
				int offsetY = (height - iconHeight) / 2 - 4;
				if (pressed || toggled) {
					offsetX++;
					offsetY++;
				}
				canvas.drawBitmap(icon, offsetX, offsetY, null);
				if (badge != null) {
					canvas.drawBitmap(badge, offsetX + icon.getWidth() - badge.getWidth(), offsetY + icon.getHeight() - badge.getHeight(), null);
				}
			}
			dirty = false;
		}
		// Only cached bitmaps are used from here, so moving the button through left and top needs
		// no rebuild.
		int x = left;
		int y = top;
		if (!iconOnly || pressed || toggled) {
			view.drawBitmap(topLeft, x, y);
			view.drawBitmap(topEdge, x + topLeft.getWidth(), y);
			view.drawBitmap(topRight, x + topLeft.getWidth() + topEdge.getWidth(), y);
			view.drawBitmap(bottomLeft, x, y + height - bottomEdge.getHeight());
			view.drawBitmap(bottomEdge, x + bottomLeft.getWidth(), y + height - bottomEdge.getHeight());
			view.drawBitmap(bottomRight, x + bottomLeft.getWidth() + bottomEdge.getWidth(), y + height - bottomEdge.getHeight());
			view.drawLine(x, y + topLeft.getHeight(), x, y + height - bottomLeft.getHeight(), borderColor);
			view.drawLine(x + width - 1, y + topLeft.getHeight(), x + width - 1, y + height - bottomLeft.getHeight(), borderColor);
			view.drawBitmap(background, x + 1, y + topEdge.getHeight());
		} else {
			// Icon-only buttons in their normal state draw just the icon, without a frame
			if (icon != null) {
				int iconWidth = icon.getWidth();
				int iconHeight = icon.getHeight();
				// Without the frame the icon is centred in the whole button, with no pixel
				// adjustments.
				int offsetX = (width - iconWidth) / 2;
				int offsetY = (height - iconHeight) / 2;
				view.drawBitmap(icon, x + offsetX , y + offsetY);
				if (badge != null) {
					view.drawBitmap(badge, x + offsetX + icon.getWidth() - badge.getWidth(), y + offsetY + icon.getHeight() - badge.getHeight());
				}
			}		
		}		
	}
	
	public final void setToggled(final boolean newState) {
		toggled = newState;
		dirty = true;
	}
	
	/**
	 * Both edges are inclusive, so a point at left + width or top + height still counts as inside.
	 */
	public final boolean contains(final int x, final int y) {
		return x >= left && x <= left + width &&
				y >= top && y <= top + height; 
	}
	
	public final void setHeight(final int newHeight) {
		height = newHeight;
		dirty = true;
	}
	
	public final boolean isPressed() {
		return pressed;
	}
	
	public final int getWidth() {
		return width;
	}
	
	public final String getText() {
		return text;
	}
	
	public final int getHeight() {
		return height;
	}
	
	public final boolean isToggled() {
		return toggled;
	}
	
	public final void press() {
		pressed = true;
		dirty = true;
	}
	
	public final void release() {
		pressed = false;
		dirty = true;		
	}
	
	/**
	 * Does nothing without a listener; exceptions from the action reach the caller.
	 */
	public final void click() throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {
		if (listener != null) {
			listener.run();
		}
	}
	
}
