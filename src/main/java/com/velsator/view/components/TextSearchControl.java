/*
 * Draws three round buttons for stepping through search hits (previous at the left, stop in the
 * middle, next at the right) in a strip at vertical position y, and routes taps on them to the
 * BookSourceRenderer. The button diameter comes from the finger-tip size; horizontal positions
 * come from the renderer's width. render() draws a translucent fill, a dark outline and a
 * semi-transparent icon for each visible button. click() tests the tap distance from each circle
 * center in order and calls prevSearch, stopSearch or nextSearch. Previous and next can be
 * disabled, which both hides them and ignores taps on them; stop is always drawn and always
 * clickable.
 */
package com.velsator.view.components;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.velsator.R;
import com.velsator.managers.DensityManager;
import com.velsator.objects.book.SearchResult;
import com.velsator.render.BookSourceRenderer;
import com.velsator.utils.UI;
import com.velsator.view.BaseDisplay;

public class TextSearchControl {
	private BaseDisplay display;
	public SearchResult searchResult;
	private boolean nextButtonEnabled = true;
	private boolean prevButtonEnabled = true;
	private BookSourceRenderer renderer;
	private Paint border;
	private Paint fill;
	public int width;
	public int y;
	private Paint bitmap;
	private Bitmap bitmapNext;
	private Bitmap bitmapPrev;
	private Bitmap bitmapStop;
	private int size;

	public TextSearchControl(BaseDisplay d, BookSourceRenderer r, SearchResult result) {
		display = d;
		searchResult = result;
		renderer = r;
		border = new Paint();
		border.setStrokeWidth(2);
		border.setAntiAlias(true);
		border.setColor(0x88000000);
		border.setStyle(Paint.Style.STROKE);
		fill = new Paint();
		fill.setStyle(Paint.Style.FILL);
		fill.setColor(0x66FFFFFF);
		bitmapNext = UI.getImage(R.drawable.search_next);
		bitmapPrev = UI.getImage(R.drawable.search_prev);
		bitmapStop = UI.getImage(R.drawable.search_stop);
		// Diameter is 1.25 times the finger-tip size; e.g. 40 gives 50, which getHeight also
		// reports as the strip height.
		size = (int) (DensityManager.getFingerTipSize() * 1.25f);
		bitmap = new Paint();
		// Icons are drawn with alpha 150 of 255, so they show partly transparent.
		bitmap.setAlpha(150);
	}

	public int getHeight() {
		return size;
	}

	public void render() {
		if (prevButtonEnabled) {
			// Previous sits 5 pixels from the left edge; fill is drawn before the outline so the
			// outline stays visible.
			display.drawCircle(size / 2 + 5, y + size / 2, size / 2, fill);
			display.drawCircle(size / 2 + 5, y + size / 2, size / 2, border);
			display.drawImage(bitmapPrev, size / 2 + 5 - bitmapPrev.getWidth() / 2, y + size / 2 - bitmapPrev.getHeight() / 2, bitmap);
		}
		// The stop button is centered on the renderer's width and is drawn whatever the enabled
		// flags are.
		display.drawCircle(renderer.getWidth() / 2, y + size / 2, size / 2, fill);
		display.drawCircle(renderer.getWidth() / 2, y + size / 2, size / 2, border);
		display.drawImage(bitmapStop, renderer.getWidth() / 2 - bitmapStop.getWidth() / 2, y + size / 2 - bitmapStop.getHeight() / 2, bitmap);
		if (nextButtonEnabled) {
			// Next mirrors previous, 5 pixels from the right edge.
			display.drawCircle(renderer.getWidth() - 5 - size / 2, y + size / 2, size / 2, fill);
			display.drawCircle(renderer.getWidth() - 5 - size / 2, y + size / 2, size / 2, border);
			display.drawImage(bitmapNext, renderer.getWidth() - 5 - size / 2 - bitmapNext.getWidth() / 2, y + size / 2
							- bitmapNext.getHeight() / 2, bitmap);
		}
	}

	public boolean click(int x, int y) throws Exception {
		// Distance from the previous button's center, truncated to int; the hit radius size / 1.75
		// is larger than the drawn radius size / 2, e.g. 28.57 against 25 for size 50, so taps
		// just outside the circle still count.
		int r = (int) Math.sqrt(((x - (size / 2 + 5)) * (x - (size / 2 + 5))) + ((y - (this.y + size / 2)) * (y - (this.y + size / 2))));
		if (r <= size / 1.75 && prevButtonEnabled) {
			previous();
			return true;
		}
		r = (int) Math.sqrt(((x - renderer.getWidth() / 2) * (x - renderer.getWidth() / 2)) + ((y - (this.y + size / 2))
						* (y - (this.y + size / 2))));
		// Stop has no enabled flag, so a hit here always stops the search.
		if (r <= size / 1.75) {
			stop();
			return true;
		}
		r = (int) Math.sqrt(((x - (renderer.getWidth() - 5 - size / 2)) * (x - (renderer.getWidth() - 5 - size / 2)))
						+ ((y - (this.y + size / 2)) * (y - (this.y + size / 2))));
		if (r <= size / 1.75 && nextButtonEnabled) {
			next();
			return true;
		}
		// False means no button took the tap, so the caller can handle it elsewhere.
		return false;
	}

	/**
	 * Enabling or disabling a button changes both whether render draws it and whether click reacts
	 * to it.
	 */
	public void enableNextButton() {
		nextButtonEnabled = true;
	}

	public void disableNextButton() {
		nextButtonEnabled = false;
	}

	public void enablePrevButton() {
		prevButtonEnabled = true;
	}

	public void disablePrevButton() {
		prevButtonEnabled = false;
	}

	private void stop() throws Exception {
		renderer.stopSearch();
	}

	private void next() throws Exception {
		renderer.nextSearch();
	}

	private void previous() throws Exception {
		renderer.prevSearch();
	}

}
