/*
 * Draws the block chain as one continuous vertical scroll into an offscreen RGB_565 bitmap, with a
 * 12-pixel strip right of the text for a scrollbar and arrow icons. render draws from currentNode
 * downward, placing each next block's top under the previous one, then hands the bitmap to the
 * adapter. Both scroll and the snap animation go through shiftNodes. It moves currentNode by the
 * delta, picks a new currentNode if the top block left the view, draws the uncovered strip and
 * re-renders. Scrolling does nothing while getTotalHeight fits within the page height.
 */
package com.velsator.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.velsator.config.BitmapLoader;
import com.velsator.config.GraphicsUtils;
import com.velsator.html2.BookProvider;
import com.velsator.layout.LayoutBlock;
import com.velsator.library.SettingsHolder;
import com.velsator.reader.PageView;

import java.io.IOException;

public final class ScrollRenderer extends PageRenderer {
	private LayoutBlock currentNode;
	/**
	 * Last block reached by the most recent drawing loop; snapToBounds uses its bottom edge.
	 */
	private LayoutBlock lastNode;
	/**
	 * Negative means the height is not yet measured.
	 */
	private int totalHeight = -1;
	/**
	 * Running sum of all shift deltas, so it is negative after scrolling down the content; it
	 * positions the scrollbar tab.
	 */
	private int scrollOffset;
	private Canvas canvas;
	private Bitmap pageBitmap;
	private Bitmap scrollUpIcon, scrollDownIcon;
	public ScrollRenderer(PageView adapter, BookProvider host) {
		this.adapter = adapter;
		this.host = host;
		scrollUpIcon = BitmapLoader.load("scroll_up");
		scrollDownIcon = BitmapLoader.load("scroll_down");
	}
	@Override
	public final float toFraction(int position) {
		return (float) position / ( (float) host.totalLength() + 0);
	}
	@Override
	public final void setWidth(int width) {
		pageBitmap = null;
		super.setWidth(width - 12);
	}
	@Override
	public final LayoutBlock getCurrentNode() {
		return currentNode;
	}
	@Override
	public final void setHeight(int height) {
		pageBitmap = null;
		super.setHeight(height);
	}
	@Override
	public final void render() throws IOException, IllegalAccessException, InstantiationException {
		int scrollTop = 0;
		int scrollBottom = getHeight();
		if (pageBitmap == null) {
			pageBitmap = Bitmap.createBitmap(getWidth() + 12, getHeight(), Bitmap.Config.RGB_565);
			canvas = new Canvas(pageBitmap);
		}
		if (currentNode == null)
			currentNode = initFirstNode(-1);
		canvas.drawColor(getBackgroundColor());
		LayoutBlock iter = currentNode;
		int nextTop = iter.top;
		// Stops at the first block outside the page or when host has no next block.
		while (iter.intersects(scrollTop, scrollBottom)) {
			lastNode = iter;

			nextTop += iter.getHeight();
			iter.draw(canvas, scrollTop, scrollBottom, getBackgroundColor(), false);
			iter = getNextNode(iter);
			if (iter == null)
				break;
			iter.top = nextTop;
		}
		if (getTotalHeight() > getHeight()) {
			int x = getWidth() + 5;
			int scrollableHeight = getHeight() - scrollUpIcon.getHeight() - scrollDownIcon.getHeight() - 2;
			// Example: height 400 and icons 10 high give scrollableHeight 378. With totalHeight
			// 1600 the tab is 400*378/1600 = 94. A scrollOffset of -800 places it at 800*94/400 =
			// 188, within the clamp range 0 to 284.
			int scrollTabHeight = getHeight() * scrollableHeight / getTotalHeight();
			int scrollerOffset = -(scrollOffset * scrollTabHeight / getHeight());
			if (scrollerOffset < 0)
				scrollerOffset = 0;
			if (scrollerOffset + scrollTabHeight > scrollableHeight)
				scrollerOffset = scrollableHeight - scrollTabHeight;
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.GRAY);
			canvas.drawRect(x + 2, 1 + scrollUpIcon.getHeight() + scrollerOffset, x + 5, scrollUpIcon.getHeight() + 1 + scrollerOffset + scrollTabHeight, paint);
			// One pixel wider on each side and one pixel shorter at each end than the first
			// rectangle.
			canvas.drawRect(x + 1, 1 + scrollUpIcon.getHeight() + scrollerOffset + 1, x + 6, scrollUpIcon.getHeight() + 1 + scrollerOffset + 1 + (scrollTabHeight - 2), paint);
			canvas.drawBitmap(scrollUpIcon, x, 0,  null);
			canvas.drawBitmap(scrollDownIcon, x, getHeight() - scrollDownIcon.getHeight(), null);
		}
		adapter.drawBitmap(pageBitmap, getMargin(), getTopOffset());
	}
	@Override
	public final int getFirstVisibleOffset() {
		return -1;
	}
	public final void scroll(int distance) throws IOException, IllegalAccessException, InstantiationException {
		if (getHeight() >= getTotalHeight())
			return;
		// The distance is relative to the current Y of touch pointer 0.
		int delta = (distance - adapter.getTouchY(0));
		shiftNodes(delta);
	}
	public final int getTotalHeight() {
		try {
			// Walks every block from the start, which also resets currentNode and refills the
			// cache. The result is kept while it is non-negative.
			if (totalHeight < 0) {
				currentNode = initFirstNode(-1);
				LayoutBlock iter = currentNode;
				for ( ; iter != null; ) {
					totalHeight += iter.getHeight();
					iter = getNextNode(iter);
				}
			}
		} catch (Exception e) {
			// Zero makes scroll and snapToBounds return at once.
			totalHeight = 0;
		}
		return totalHeight;
	}
	private void shiftNodes(int delta) throws IOException, IllegalAccessException, InstantiationException {
		scrollOffset += delta;
		currentNode.top += delta;
		// The current block has scrolled fully above the page, so the first following block that
		// overlaps the page becomes current. If none does, the current block is kept.
		if (currentNode.top + currentNode.getHeight() < 0) {
			LayoutBlock iter = currentNode;
			while (!iter.intersects(0, getHeight())) {
				iter = getNextNode(iter);
				if (iter != null)
					iter.top += delta;
				else {
					iter = currentNode;
					break;
				}
			}
			currentNode = iter;
		} else if (currentNode.top > 0) {
			LayoutBlock iter = getPrevNode(currentNode);
			if (iter != null) {
				do {
					iter.top = currentNode.top - iter.getHeight();
					if (iter.intersects(0, getHeight()))
						currentNode = iter;
					else
						break;
					iter = getPrevNode(iter);
				} while (iter != null);
			}
		}
		// Strip of the page uncovered by this shift
		int scrollTop = 0;
		int scrollBottom = getHeight();
		// Negative delta uncovers the bottom rows: height 400 and delta -30 give the strip 370 to
		// 400. Positive 30 gives 0 to 30.
		if (delta <= 0) {
			scrollTop = scrollBottom + delta;
			delta = -delta;
			scrollBottom = scrollTop + delta;
		} else
			scrollBottom = scrollTop + delta;
		LayoutBlock iter = currentNode;
		int nextTop = iter.top;
		while (iter.top <= getHeight()) {
			lastNode = iter;

			nextTop += iter.getHeight();
			if (iter.intersects(scrollTop, scrollBottom))
				iter.draw(canvas, scrollTop, scrollBottom, getBackgroundColor(), false);
			iter = getNextNode(iter);
			if (iter == null)
				break;
			iter.top = nextTop;
		}
		render();
		adapter.invalidateRect(getMargin(), getTopOffset(), getWidth() + 12, getHeight());
	}
	public final void snapToBounds() throws IOException, IllegalAccessException, InstantiationException {
		if (getHeight() >= getTotalHeight())
			return;
		if (currentNode.top > 0) {
			// The first block sits below the top edge, so the content is animated up by that gap.
			int[] steps = GraphicsUtils.splitSteps(currentNode.top);
			animateScroll(steps, -1);
		} else if (lastNode.top + lastNode.getHeight() < getHeight()) {
			int[] steps = GraphicsUtils.splitSteps(getHeight() - (lastNode.top + lastNode.getHeight()));
			animateScroll(steps, 1);
		}
	}
	/**
	 * Applies the steps in reverse order, each shifted in the given direction. It sleeps
	 * animationSpeed milliseconds between steps, or 1 if settings cannot be read, and blocks the
	 * calling thread throughout.
	 */
	private void animateScroll(int[] steps, int direction) throws IOException, IllegalAccessException, InstantiationException {
		int delay = 1;
		try {
			delay = SettingsHolder.INSTANCE.getSettings().animationSpeed;
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = steps.length -1; i >= 0; i--) {
			shiftNodes(steps[i] * direction);
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {}
		}
	}
	@Override
	public final LayoutBlock getFirstNode() {
		return currentNode;
	}
}
