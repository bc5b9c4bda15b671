/*
 * Draws a push button that is cached as bitmap pieces: four corners, stretched top and bottom
 * strips, and a gradient body holding the centred text and icon. Setters mark it dirty, and render
 * rebuilds the pieces before drawing when needed. Pressed takes precedence over toggled when
 * choosing images and gradient. A flat button that is neither pressed nor toggled draws only its
 * icon. The caller drives press, release and click and uses isUnderPointer for hit testing.
 */
package com.velsator.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextPaint;

import com.velsator.menu.Event;
import com.velsator.utils.Font;
import com.velsator.utils.Gradient;
import com.velsator.utils.UI;
import com.velsator.utils.Utils;
import com.velsator.view.BaseDisplay;

public class Button {
	private String text;
	public int left;
	public int top;
	/**
	 * Action run by click; when it is null, click does nothing.
	 */
	public Event onClick;
	private Bitmap button_body;
	private Bitmap button_top;
	private Bitmap button_bottom;
	private Bitmap button_tl;
	private Bitmap button_tr;
	private Bitmap button_bl;
	private Bitmap button_br;
	/**
	 * Label colour, opaque white.
	 */
	private int fontColor = 0xffffffff;
	/**
	 * Colour of the one-pixel side lines; every rebuild branch sets it to fully transparent.
	 */
	private int borderColor;
	private int width;
	private int height;
	/**
	 * Set by the setters and by press and release; cleared at the end of rebuildButton.
	 */
	private boolean needRender = true;
	private boolean flat;
	private Bitmap image;
	/**
	 * Overlay drawn over the bottom-right corner of image; it is drawn only when image is set.
	 */
	public Bitmap secondImage;
	private boolean pressed;
	private boolean toggled;

	public boolean isFlat() {
		return flat;
	}

	/**
	 * Does not mark the button for rebuild, because flat only changes which path render takes.
	 */
	public void setFlat(boolean flat) {
		this.flat = flat;
	}

	public boolean isPressed() {
		return pressed;
	}

	public Button() {
	}

	public Button(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public Button(String text) {
		this.text = text;
	}

	public int getWidth() {
		return width;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		needRender = true;
	}

	public void setWidth(int width) {
		this.width = width;
		needRender = true;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
		needRender = true;
	}

	public boolean isToggled() {
		return toggled;
	}

	public void setToggled(boolean toggled) {
		this.toggled = toggled;
		needRender = true;
	}

	/**
	 * Each branch loads its own corner images, stretches the top and bottom strips to the width
	 * left between the corners, and fills a body two pixels narrower than the button. The body
	 * height is what remains after both strips. Only the gradient colours and image names differ
	 * between branches.
	 */
	private void rebuildButton() {
		if (pressed) {
			button_tl = UI.getImage("button_pressed_tl");
			button_tr = UI.getImage("button_pressed_tr");
			button_bl = UI.getImage("button_pressed_bl");
			button_br = UI.getImage("button_pressed_br");
			button_top = UI.getImage("button_pressed_t", width - button_tl.getWidth() - button_tr.getWidth());
			button_bottom = UI.getImage("button_pressed_b", width - button_bl.getWidth() - button_br.getWidth());
			borderColor = 0x00000000;
			button_body = Bitmap.createBitmap(width - 2, height - button_top.getHeight() - button_bottom.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(button_body);
			c.drawBitmap(Gradient.gradientBox(0xff4254a2, 0xff070c4b, width - 2, height - button_bottom.getHeight()
					- button_top.getHeight(), 0), 0, 0, null);
		} else if (toggled) {
			button_tl = UI.getImage("button_toggled_tl");
			button_tr = UI.getImage("button_toggled_tr");
			button_bl = UI.getImage("button_toggled_bl");
			button_br = UI.getImage("button_toggled_br");
			button_top = UI.getImage("button_toggled_t", width - button_tl.getWidth() - button_tr.getWidth());
			button_bottom = UI.getImage("button_toggled_b", width - button_bl.getWidth() - button_br.getWidth());
			borderColor = 0x00000000;
			button_body = Bitmap.createBitmap(width - 2, height - button_top.getHeight() - button_bottom.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(button_body);
			c.drawBitmap(Gradient.gradientBox(0xff606060, 0xff878787, width - 2, height - button_bottom.getHeight()
					- button_top.getHeight(), 0), 0, 0, null);
		} else {
			button_tl = UI.getImage("button_tl");
			button_tr = UI.getImage("button_tr");
			button_bl = UI.getImage("button_bl");
			button_br = UI.getImage("button_br");
			button_top = UI.getImage("button_t", width - button_tl.getWidth() - button_tr.getWidth());
			button_bottom = UI.getImage("button_b", width - button_bl.getWidth() - button_br.getWidth());
			borderColor = 0x00000000;
			button_body = Bitmap.createBitmap(width - 2, height - button_top.getHeight() - button_bottom.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(button_body);
			c.drawBitmap(Gradient.gradientBox(0xff394a5b, 0xff050910, width - 2, height - button_bottom.getHeight()
					- button_top.getHeight(), 0), 0, 0, null);
		}

		// Label and icon are drawn onto the body bitmap, but they are centred using the full
		// button width and height.
		Canvas c = new Canvas(button_body);
		if (text != null && !"".equals(text)) {
			// Text size is the height divided by 2.5, so a 50-pixel button uses 20-pixel text.
			TextPaint f = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_NORMAL, (int) (height / 2.5f));
			f.setColor(fontColor);
			int width = (int) f.measureText(text);
			// The local width is the measured text width and shadows the field, which getWidth
			// reads. For a 100-pixel button and 40-pixel text, shiftX is 29.
			int shiftX = (getWidth() - width) / 2 - 1;
			int shiftY = (int) ((getHeight() - f.getTextSize()) / 2 - 4);
			// In the pressed or toggled state, the content moves one pixel right and one pixel
			// down.
			if (pressed||toggled) {
				shiftX++;
				shiftY++;
			}
			c.drawText(text, shiftX, shiftY + f.getTextSize() - f.getFontMetrics().descent, f);
		}
		
		if (image != null) {
			int width = image.getWidth();
			int height = image.getHeight();
			int shiftX = (getWidth() - width) / 2 - 1;
			int shiftY = (getHeight() - height) / 2 - 4;
			if (pressed||toggled) {
				shiftX++;
				shiftY++;
			}
			c.drawBitmap(image, shiftX, shiftY, null);
			if (secondImage!=null) {
				c.drawBitmap(secondImage, shiftX + image.getWidth()-secondImage.getWidth(), shiftY + image.getHeight()-secondImage.getHeight(), null);
			}
		}
		
		needRender = false;
	}

	/**
	 * Rebuilds lazily, so the setters stay cheap and the bitmaps are recreated once per change.
	 */
	public void render(BaseDisplay g) {
		if (needRender) {
			rebuildButton();
		}
		int x = left;
		int y = top;
		// The flat icon is centred directly on the display, without the -1 and -4 body offsets
		// used in rebuildButton.
		if (flat && (!pressed) && (!toggled)) {
			if (image != null) {
				int width = image.getWidth();
				int height = image.getHeight();
				int shiftX = (getWidth() - width) / 2;
				int shiftY = (getHeight() - height) / 2;
				g.drawImage(image, x + shiftX, y + shiftY);
				if (secondImage!=null) {
					g.drawImage(secondImage, x+shiftX + image.getWidth()-secondImage.getWidth(), y+shiftY + image.getHeight()-secondImage.getHeight());
				}
			}
		} else {
			// Corners and strips are placed from the top-left point; the bottom row sits flush
			// with top + height.
			g.drawImage(button_tl, x, y);
			g.drawImage(button_top, button_tl.getWidth() + x, y);
			g.drawImage(button_tr, button_tl.getWidth() + x + button_top.getWidth(), y);

			g.drawImage(button_bl, x, height + y - button_bottom.getHeight());
			g.drawImage(button_bottom, button_bl.getWidth() + x, height + y - button_bottom.getHeight());
			g.drawImage(button_br, button_bl.getWidth() + x + button_bottom.getWidth(), height + y
					- button_bottom.getHeight());
			g.drawLine(x, y + button_tl.getHeight(), x, height + y - button_bl.getHeight(), borderColor);
			g.drawLine(width + x - 1, y + button_tl.getHeight(), width + x - 1, height + y - button_bl.getHeight(),
					borderColor);

			// The body is drawn one pixel in from the left to fit between the side lines, directly
			// under the top strip.
			g.drawImage(button_body, x + 1, button_top.getHeight() + y);
		}
	}

	public void press() {
		pressed = true;
		needRender = true;
	}
	
	public void release() {
		pressed = false;
		needRender = true;
	}

	/**
	 * Any exception thrown by the event passes to the caller.
	 */
	public void click() throws Exception {
		if (onClick != null)
			onClick.execute();
	}

	/**
	 * Both edges are inclusive, so the hit area is one pixel wider and taller than the button.
	 */
	public boolean isUnderPointer(int x, int y) {
		return (x >= left && x <= left+getWidth() && y >= top && y <= top+getHeight());
	}

	public void setImage(Bitmap image) {
		this.image = image;
		needRender = true;
	}

}
