package com.velsator.layout;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A fixed 40 pixel band filled with the background colour.
 */
public final class DividerBlock extends LayoutBlock {
	private int width;
	
	@Override
	public final int getHeight() {
		return 40;
	}
	
	@Override
	public final void setWidth(final int value) {
		// The value given to setWidth is kept as the width to fill; the top itself is left
		// unchanged.
		this.width = value;
	}
	
	@Override
	public final void draw(final Canvas canvas, final int bottom, final int screenHeight, final int background, final boolean selection) {
 final Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(background);
		canvas.drawRect(0.0f, this.top, this.width, this.top + 40.0f, paint);
	}
	
	@Override
	public final int getSize() {
		return 0;
	}
	
	@Override
	public final void recycle() {
	}
}
