/*
 * Shows a source as a vertically scrolling column of blocks drawn into an offscreen bitmap, which
 * is then handed to the BaseDisplay. This class's own firstBlock marks the top block in view, and
 * layout is relative: each pass sets every following block's y to the previous block's y plus its
 * height. Dragging and clicking feed scroll, which moves firstBlock, repaints and flushes. After a
 * release, autoscroll closes any gap left at the top or bottom. A strip 12 pixels wide to the
 * right of the text width holds the scroll bar.
 */
package com.velsator.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.velsator.components.Block;
import com.velsator.managers.SettingsManager;
import com.velsator.source.Source;
import com.velsator.utils.UI;
import com.velsator.utils.Utils;
import com.velsator.view.BaseDisplay;

public class SimpleSourceRenderer extends SourceRenderer{
	
	private Bitmap image;
	private Canvas c;

	private Bitmap scroll_up;
	private Bitmap scroll_down;
	
	/**
	 * Top block in view; it is private to this class and separate from the cache head kept by
	 * SourceRenderer.
	 */
	private Block firstBlock;
	
	/**
	 * Running sum of every scroll offset, negative once content has moved up; it is used only to
	 * place the scroll-bar thumb.
	 */
	private int scroll;
	
	/**
	 * Negative until measured; getTextHeight computes it once and caches the total here.
	 */
	private int textHeight = -1;
	
	/**
	 * Last block laid out by the latest render or scroll pass; pointerReleased reads its bottom
	 * edge.
	 */
	private Block lastBlock;
	
	
	public SimpleSourceRenderer(BaseDisplay bd, Source source) {
		this.bd = bd;
		this.source = source;
		scroll_up = UI.getImage("scroll_up");
		scroll_down = UI.getImage("scroll_down");
	}
	
	public int getTextHeight() {
		try{
			if(textHeight < 0) {
				// Reloads from getBlock(-1), which resets the base class cache, then walks the
				// chain to its end, loading each block through getNextBlock.
				firstBlock = this.getBlock(-1);
				Block curBlock = firstBlock;
				while(curBlock != null) {
					textHeight += curBlock.getHeight();
					curBlock = getNextBlock(curBlock);
				}
			}
		} catch (Exception e) {
			// Any failure while measuring leaves a height of 0, so the scroll bar and dragging
			// stay off and the height is not measured again.
			textHeight = 0;
		}
		return textHeight;
	}
	
	public Block getFirstVisibleBlock() {
		return this.firstBlock;
	}

	public void setWidth(int width) {
		// Dropping the bitmap makes updateImage build one of the new size on the next render.
		image = null;
		// The 12 pixels are kept out of the text width and added back in updateImage for the
		// scroll-bar strip.
		super.setWidth(width - 12);
	}

	public void setHeight(int height) {
		image = null;
		super.setHeight(height);
	}
	
	private void updateImage() throws Exception {
		if(image == null) {
			image = Bitmap.createBitmap(this.getWidth() + 12, this.getHeight(), Bitmap.Config.RGB_565);
			c = new Canvas(image);
		}
		if(this.firstBlock == null)
			firstBlock = this.getBlock(-1);
	}
	
	@Override
	public void render() throws Exception {
		render(0, this.getHeight());
	}
	
	public void render(int fromY, int height) throws Exception {		
		updateImage();
	
		c.drawColor(this.getBgColor());
		
		Block cur_block = firstBlock;
		// Only firstBlock.y has to be kept by scrolling, because each later block is placed right
		// under its predecessor.
		int blocY = cur_block.y;
		while(cur_block.isVisible(fromY, fromY + height)){
			lastBlock = cur_block;
			blocY += cur_block.getHeight();
			cur_block.render(c, fromY, fromY + height, this.getBgColor(), false);
			cur_block = getNextBlock(cur_block);
			if(cur_block == null)
				break;
			cur_block.y = blocY;
		}
				
		drawScrollBar();
		
		bd.drawImage(image, this.getLeft(), this.getTop());
	}

	private void drawScrollBar() {
		if(this.getTextHeight() > this.getHeight()) {
			int x = getWidth() + 5;
			int scroll_bar_body_height = this.getHeight() - scroll_up.getHeight() - scroll_down.getHeight() - 2;
			// The thumb length is the body length scaled by the visible fraction: a height of 400
			// with arrows 20 pixels each gives a body of 358, and text 1600 high gives
			// 358*400/1600 = 89.
			int s_b_h= scroll_bar_body_height * (this.getHeight()) / this.getTextHeight();
			// With scroll at -800 this gives 800*89/400 = 178; the checks below clamp pos to the
			// range from 0 to body length minus thumb length.
			int pos = -(scroll * s_b_h / this.getHeight());
			if(pos < 0)
				pos = 0;
			
			if(pos + s_b_h > scroll_bar_body_height)
				pos = scroll_bar_body_height - s_b_h;
			
			Paint p = new Paint();
			p.setStyle(Paint.Style.FILL);
			p.setColor(Color.GRAY);
			c.drawRect(x + 2, scroll_up.getHeight() + 1 + pos, x + 5, scroll_up.getHeight() + 1 + pos + s_b_h, p);
			// Drawn over the first rectangle, two pixels wider and one pixel shorter at each end.
			c.drawRect(x + 1, scroll_up.getHeight() + 1 + pos + 1, x + 6, scroll_up.getHeight() + 1 + pos + 1 + (s_b_h - 2), p);
			c.drawBitmap(scroll_up, x, 0, null);
			c.drawBitmap(scroll_down, x, this.getHeight() - scroll_down.getHeight(), null);
		}
	}

	@Override
	public void pointerPressed(int x, int y) {
	}

	@Override
	public void pointerDragged(int x, int y) throws Exception {
		if(this.getHeight() < this.getTextHeight())
			this.scroll(y - bd.getyHistory(0));
	}

	@Override
	public void pointerReleased(int x, int y) throws Exception {
		if(this.getHeight() < this.getTextHeight()) {
			// A positive y on the top block means content was dragged below the top edge; the
			// negative direction pulls it back by that gap.
			if(firstBlock.y > 0) {
				int diff = firstBlock.y; 
				int[] steps = Utils.getFastScrollSteps(diff);
				this.autoscroll(steps, -1);
			} else {
				// Otherwise a gap under the last block laid out is closed by moving content down;
				// lastBlock comes from the latest render or scroll.
				if(lastBlock.y + lastBlock.getHeight() < this.getHeight()){
					int diff = this.getHeight() - (lastBlock.y + lastBlock.getHeight());
					int[] steps = Utils.getFastScrollSteps(diff);
					this.autoscroll(steps, 1);
				}
			}
		}
	}

	@Override
	public void click(int x, int y) throws Exception {
		// Taps in the lower half page forward by one view height, and taps in the upper half page
		// back.
		if (y > this.getHeight() / 2)
			scrollDown();
		else
			scrollUp();
		render();
	}

	private void scroll(int diff) throws Exception {
		scroll += diff;
		firstBlock.y += diff;
		Block cur_block;
		// When the top block is fully above the view, walk forward to the first block inside it,
		// shifting each successor by the same diff; if none is inside, firstBlock stays.
		if(firstBlock.y + firstBlock.getHeight() < 0) {
			cur_block = firstBlock;
			while(!cur_block.isVisible(0, this.getHeight())) {
				cur_block = getNextBlock(cur_block);
				if(cur_block == null) {
					cur_block = firstBlock;
					break;
				}
				cur_block.y += diff;
			}
			firstBlock = cur_block;
		} else {
			// A gap at the top is filled by stacking earlier blocks upward until one falls outside
			// the view.
			if(firstBlock.y > 0) {
				cur_block = getPrevBlock(firstBlock);
				if(cur_block != null) {
					cur_block.y = firstBlock.y - cur_block.getHeight();
					while(cur_block.isVisible(0, this.getHeight())) {
						firstBlock = cur_block;
						cur_block = getPrevBlock(cur_block);
						if(cur_block == null)
							break;
						cur_block.y = firstBlock.y - cur_block.getHeight();
					}
				}
			}
		}
		
		int fromY, height;
		int blocY;
		
		// Only the strip uncovered by the move is drawn here: for diff 30 that is rows 0 to 30,
		// and for diff -30 on a view 400 high it is rows 370 to 400.
		if(diff > 0) {
			fromY = 0;
			height = diff;
		} else{
			fromY = this.getHeight() + diff;
			height = -diff;
		}

		cur_block = firstBlock;
		blocY = cur_block.y;
		while(cur_block.y <= this.getHeight()){
			lastBlock = cur_block;
			blocY += cur_block.getHeight();
			if(cur_block.isVisible(fromY, fromY + height))
				cur_block.render(c, fromY, fromY + height, this.getBgColor(), false);
			
			cur_block = getNextBlock(cur_block);
			if(cur_block == null)
				break;
			cur_block.y = blocY;
		}
		
		// A full render follows anyway, then the flush pushes the whole area, scroll-bar strip
		// included, to the screen.
		this.render();
		bd.flushGraphics(this.getLeft(), this.getTop(), this.getWidth() + 12, this.getHeight());
	}
	
	private void scrollDown() throws Exception {
		int diff = this.getHeight();
		int[] steps = Utils.getFastScrollSteps(diff);
		this.autoscroll(steps, -1);
	}
	
	private void scrollUp() throws Exception {
		int diff = this.getHeight();
		int[] steps = Utils.getFastScrollSteps(diff);
		this.autoscroll(steps, 1);
	}
	
	private void autoscroll(int[] steps, int multiply) throws Exception {
		// Delay in milliseconds between steps; it stays 1 if the settings can't be read.
		int speed = 1;
		try { speed = SettingsManager.instance.getSettings().animationSpeed; } catch (Exception e) { e.printStackTrace(); }
		// Steps are applied from last to first, each scaled by multiply to set the direction.
		for(int i = steps.length - 1; i >= 0; i--) {
			scroll(steps[i] * multiply);
			try { Thread.sleep(speed); } catch (InterruptedException e) {;}
		}
	}
	
	@Override
	public void close() {	
		source.close();
	}

	@Override
	public int getReadPosition() {
		// Returning -1 here makes getBlockShiftByPosition return 0, so restoreFirstLine sets the
		// current block's y to 0.
		return -1;
	}
	
	@Override
	public int getViewPosition() {
		return -1;
	}

	@Override
	public float getPercentValueOfPosition(int position) {
		// Example: position 500 of a source of size 2000 gives 0.25; a size of 0 yields infinity
		// or NaN through float division rather than an exception.
		return (float)position / ((float)source.getSize());
	}
	
	@Override
	public Block getCurrentBlock() {
		return firstBlock;
	}
}
