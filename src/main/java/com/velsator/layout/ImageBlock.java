/*
 * Draws one image on the page: the bitmap unscaled and centred in the block's width, or, while
 * there is no bitmap, a placeholder chosen by the load state. A bordered "loading" caption with an
 * icon shows for state 1, and a framed broken-image icon for state 2. The height comes from the
 * bitmap, or from the fallback size when there is none, plus vertical padding. setBitmap and
 * setLoadState each change what is drawn and then re-render through the attached renderer.
 */
package com.velsator.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import com.velsator.FoliantActivity;
import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.config.Fonts;
import com.velsator.config.GraphicsUtils;
import com.velsator.library.StringFormatter;
import com.velsator.render.PageRenderer;

import java.io.IOException;

public final class ImageBlock extends LayoutBlock {
	private int fallbackHeight;
	private int fallbackWidth;
	public String caption;
	private Bitmap bitmap;
	public String imageRef;
	/**
	 * The page size: the image is centred in width and scaled to fit both.
	 */
	public int width;
	public int pageHeight;
	public boolean loaded;
	public PageRenderer renderer;
	public int offset;
	private Bitmap loadingBitmap;
	private Bitmap brokenBitmap;
	private int loadState;
	public boolean selected;
	private int verticalPadding;
	
	public ImageBlock() {
		// Load state starts at 1, so a block without a bitmap shows the loading placeholder until
		// setLoadState changes it.
		this.loadState = 1;
		this.selected = false;
		this.verticalPadding = 5;
	}
	
	/**
	 * When no bitmap is set, the fallback size stands in for the image size, and this is what
	 * getHeight uses.
	 */
	private int imageHeight() {
		return (this.bitmap == null) ? this.fallbackHeight : this.bitmap.getHeight();
	}
	
	private int imageWidth() {
		return (this.bitmap == null) ? this.fallbackWidth : this.bitmap.getWidth();
	}
	
	/**
	 * Does nothing until a renderer is attached; otherwise it re-renders the page before asking
	 * the reader to redraw.
	 */
	private void refresh() throws IOException, IllegalAccessException, InstantiationException {
		if(this.renderer != null) {
			this.renderer.render();
			FoliantActivity.reader.redraw();
		}
	}
	
	@Override
	public final int getHeight() {
		// A 200-pixel-high bitmap gives 200 + 5 * 2 = 210; with no bitmap and a fallback height of
		// 0 the block is 50 high.
		return (this.imageHeight() == 0) ? 50 : (this.imageHeight() + this.verticalPadding * 2);
	}
	
	@Override
	public final int getSize() {
		// A fixed size of 500 is reported whatever the image.
		return 500;
	}
	
	/**
	 * The value is ignored; draw centres against the public width field instead.
	 */
	@Override
	public final void setWidth(final int value) {
	}

    /**
     * Setting null sends drawing back to the placeholder for the current load state.
     */
    public final void setBitmap(final Bitmap bitmap) throws IOException, IllegalAccessException, InstantiationException {
        this.bitmap = bitmap;
        this.refresh();
    }
	
	/**
	 * Loaded on first use and cached per block, so the loader is asked once per block at most.
	 */
	private Bitmap loadingBitmap() {
		if(this.loadingBitmap == null) {
			this.loadingBitmap = BitmapLoader.load("image_loading");
		}
		return this.loadingBitmap;
	}
	
	private Bitmap brokenBitmap() {
		if(this.brokenBitmap == null) {
			this.brokenBitmap = BitmapLoader.load("image_broken");
		}
		return this.brokenBitmap;
	}
	
	// Without a bitmap, load state 1 shows a loading placeholder and state 2 a broken-image icon.
	@Override
	public final void draw(final Canvas canvas, final int bottom, final int screenHeight, final int background, final boolean selection) {
 final Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(background);
		canvas.drawRect(0.0f, this.top, this.width, this.top + this.getHeight(), paint);
		if(this.bitmap == null) {
			if(this.loadState == 1) {
 final TextPaint tp = GraphicsUtils.createPaint(Fonts.defaultTypeface, Fonts.styleItalic, 18);
 final String loadingText = StringFormatter.context.getString(R.string.loadingImage);
 // The caption group is the text, a 5-pixel gap and the icon; with a width of 600, text of 150 and
 // an icon of 20, captionWidth is 175 and padding is (600 - 175) / 2 = 212.
 final int captionWidth = (int)(tp.measureText(loadingText) + this.loadingBitmap().getWidth() + 5.0f);
 final int padding = (this.width - captionWidth) / 2;
				canvas.drawBitmap(this.loadingBitmap(), padding, this.top + (this.getHeight() - tp.getTextSize()) / 2.0f, null);
				tp.setColor(-10375933);
				// The text starts after the icon and the 5-pixel gap; its baseline is centred in
				// the block height, less the font descent.
				canvas.drawText(loadingText, padding + this.loadingBitmap().getWidth() + 5, this.top + (this.getHeight() + tp.getTextSize() - tp.getFontMetrics().descent) / 2.0f, tp);
 // The border is 10 pixels wider than the caption group on each side.
 final int borderWidth = captionWidth + 20;
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(-5592406);
				// The border runs from the top padding to the block height less the bottom
				// padding.
				canvas.drawRect((this.width - borderWidth) / 2, this.top + this.verticalPadding, borderWidth + (this.width - borderWidth) / 2, this.top + this.verticalPadding + this.getHeight() - this.verticalPadding * 2, paint);
			} else if(this.loadState == 2) {
				// The broken icon is centred horizontally, and vertically within a 40-pixel square
				// that starts below the top padding.
				canvas.drawBitmap(this.brokenBitmap(), (this.width - this.brokenBitmap().getWidth()) / 2, this.top + this.verticalPadding + (40 - this.brokenBitmap().getHeight()) / 2, null);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(-5592406);
				canvas.drawRect((this.width - 40) / 2, this.top + this.verticalPadding, (this.width - 40) / 2 + 40, this.top + this.verticalPadding + 40, paint);
			}
		} else {
			// The bitmap is drawn at the block top without scaling; a reported width of 0 is
			// treated as 60 for centring.
			canvas.drawBitmap(this.bitmap, (this.width - ((this.imageWidth() == 0) ? 60 : this.imageWidth())) / 2, this.top, null);
		}
	}
	
	@Override
	public final void recycle() {
	}
	
	/**
	 * The new state is drawn only if no bitmap is set, since a bitmap always takes precedence.
	 */
	public final void setLoadState(final int state) throws IOException, IllegalAccessException, InstantiationException {
		this.loadState = state;
		this.refresh();
	}
}
