/*
 * Base for renderers that hold a window of a Source as a doubly linked chain of blocks. getBlock
 * starts a new chain at a position, and getNextBlock and getPrevBlock extend it at either end.
 * Each of these prepares every new block (word fonts, search marks, image sizing) and adds its
 * size to a running total. When that total passes the cache byte size, freeUpBuffer cuts blocks
 * off the opposite end, so the chain ends firstBlock and lastBlock move as the reader goes.
 * Subclasses supply layout, drawing and input handling, while the profile, search and bookmark
 * helpers walk the cached chain.
 */
package com.velsator.render;

import android.graphics.Color;

import com.velsator.components.Block;
import com.velsator.components.ImageBlock;
import com.velsator.components.Line;
import com.velsator.components.LinesBlock;
import com.velsator.components.Part;
import com.velsator.components.Word;
import com.velsator.components.WordProperties;
import com.velsator.managers.ProfileManager;
import com.velsator.objects.BookFont;
import com.velsator.objects.BookStyle;
import com.velsator.objects.Profile;
import com.velsator.objects.book.Bookmark;
import com.velsator.objects.book.SearchResult;
import com.velsator.source.CacheManager;
import com.velsator.source.Source;
import com.velsator.view.BaseDisplay;

import java.util.ArrayList;
import java.util.List;

public abstract class SourceRenderer {
	
	public static final int PAGING_MODE_SCROLL = 1;
	public static final int PAGING_MODE_SWIPE = 2;
	public static final int PAGING_MODE_FLIP = 3;

	private int top;	//render offset Y
	private int left;	//render offset X
	private int width;
	private int height;

	BaseDisplay bd;
	
	private int bgColor = Color.BLACK;
	
	public int getBgColor() {
		return bgColor;
	}
	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	/**
	 * Font instances shared within the current chain; getBlock resets this list.
	 */
	List<BookFont> fonts = new ArrayList<BookFont>();

	private Profile profile;

	private SearchResult searchResult;

	public Source source;
	/**
	 * Head of the cached chain; it is private, so a subclass field with the same name is a
	 * different variable.
	 */
	private Block firstBlock;

	/**
	 * Read once per instance; this is the limit that size is held to.
	 */
	private final int MAX_SIZE = CacheManager.getCacheByteSize();

	/**
	 * Sum of getSize over the cached blocks, kept in step with the cuts in freeUpBuffer.
	 */
	private int size;
	private int blockCount;
	private Block lastBlock;


	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public Block getNextBlock(Block block) throws Exception {
		Block nextBlock;
		// Cached links are reused without counting or processing again; only blocks newly read
		// from the source add to size.
		if(block.nextBlock != null)
			nextBlock = block.nextBlock;
		else {
			nextBlock = source.getNextBlock(block);
			if(nextBlock != null) {
				size += nextBlock.getSize(); 
				// Marking the old tail as lastBlock tells freeUpBuffer the chain grows at the end,
				// so it trims from the head; the new block isn't linked yet and so can't be cut.
				this.lastBlock = block;
				blockCount++;
				freeUpBuffer(block);
				processBlock(nextBlock);
				nextBlock.prevBlock = block;
				block.nextBlock = nextBlock;
				this.lastBlock = nextBlock;
			}
		}
		if(nextBlock != null)
			nextBlock.setWidth(this.getWidth());
		return nextBlock;
	}
	
	public Block getPrevBlock(Block block) throws Exception {
		Block prevBlock;
		if(block.prevBlock != null)
			prevBlock = block.prevBlock;
		else {		
			prevBlock = source.getPrevBlock(block);
			if(prevBlock != null) {
				size += prevBlock.getSize();
				// Mirrors getNextBlock: marking the old head as firstBlock makes freeUpBuffer trim
				// from the tail.
				this.firstBlock = block;
				blockCount++;
				freeUpBuffer(block);
				processBlock(prevBlock);
				prevBlock.nextBlock = block;
				block.prevBlock = prevBlock;
				this.firstBlock = prevBlock;
			}
		}
		if(prevBlock != null)
			prevBlock.setWidth(this.getWidth());
		return prevBlock;
	}
	
	public Block getBlock(int position) throws Exception {
		// All chain state is dropped before loading, so the block returned is both ends of a new
		// one-block chain.
		this.size = 0;
		this.blockCount = 0;
		this.fonts = new ArrayList<BookFont>();
		this.firstBlock = null;
		this.lastBlock = null;
		
		Block block = source.getBlock(position);
		block.setWidth(this.getWidth());
		
		this.processBlock(block);
		size += block.getSize();
		blockCount++;
		this.firstBlock = block;
		this.lastBlock = block;
		return block;
	}
	
	/**
	 * While over the limit, cuts whole blocks off the end opposite the growth. It stops silently
	 * if no block is left to cut. The size subtracted belongs to the block cut off.
	 */
	private void freeUpBuffer(Block block) {
		if(size > MAX_SIZE) {	
			if(block.equals(this.lastBlock)) {
				block = this.firstBlock;
				// Example with a limit of 100: blocks of 40, 40 and 40 plus a new 30 give 150;
				// cutting the head leaves 110, cutting the next leaves 70, the loop stops, and the
				// third block becomes firstBlock.
				do {
					if(block.nextBlock == null)
						break;
					block = block.nextBlock;
					size -= block.prevBlock.getSize();
					block.prevBlock.nextBlock = null;
					block.prevBlock = null;
					blockCount--;
				} while(size > MAX_SIZE);
				this.firstBlock = block;				
			} else {
				block = this.lastBlock;
				do {
					if(block.prevBlock == null)
						break;
					block = block.prevBlock;
					size -= block.nextBlock.getSize();
					block.nextBlock.prevBlock = null;
					block.nextBlock = null;
					blockCount--;
				} while(size > MAX_SIZE);
				this.lastBlock = block; 
			}
		}
	}

	private void processBlock(Block block) throws Exception {
		BookStyle bookStyle = block.getBookStyle();
		// Only LinesBlocks with a style get fonts, and refresh runs before their words are read.
		if(bookStyle != null && block instanceof LinesBlock) { 
			LinesBlock linesBlock = ((LinesBlock)block);
			linesBlock.refresh();
			for(int i = 0; i < linesBlock.getWords().size(); i++) {
				Word word = linesBlock.getWords().get(i);
				if(searchResult != null)
					checkWordSelection(word);
				WordProperties wp = word.wp;
				BookFont font = bookStyle.getFont().getCopyForProperties(wp);
				// contains and indexOf use equals, so a font equal to one already used is swapped
				// for that earlier instance.
				if(fonts.contains(font)) {
					int fInd = fonts.indexOf(font);
					word.setFont(fonts.get(fInd));
				} else {
					fonts.add(font);
					word.setFont(font);
				}
			}
		}
		// Image blocks are given this renderer and the view size as it stands at processing time.
		if(block instanceof ImageBlock) {
			ImageBlock imgBlock = (ImageBlock)block;
			imgBlock.renderer = this;
			imgBlock.screenHeight = this.getHeight();
			imgBlock.screenWidth = this.getWidth();
		}
	}

	private void checkWordSelection(Word word) {
		searchResult.selectWord(word);
	}

	public void scrollBlocks(int dY) {
		// Moves every cached block by dY, starting from the head.
		Block block = firstBlock;
		while(block != null) {
			block.y += dY;
			block = block.nextBlock;
		}
	}
	public abstract void click(int x, int y) throws Exception;

	public abstract void pointerDragged(int x, int y) throws Exception;

	public abstract void pointerReleased(int x, int y) throws Exception;

	public abstract void pointerPressed(int x, int y);

	public abstract void render() throws Exception;

	public abstract void close();

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public abstract int getReadPosition();

	public abstract int getViewPosition();
	
	public Bookmark getBookmarkForReadPosition() {
		Bookmark result = new Bookmark();
		result.positionData = this.getViewPosition();
		
		StringBuffer buf = new StringBuffer();
		if(this.getCurrentBlock() instanceof LinesBlock) {
			List<Word> words = ((LinesBlock)this.getCurrentBlock()).getWords();
			// Takes at most the first ten words, each followed by a space; trim drops the final
			// space, and name and text get the same string.
			for(int i = 0; i < (words.size() > 10? 10: words.size()); i++) {
				buf.append(words.get(i).text + " ");
			}
		}
		result.name = buf.toString().trim();
		result.text = buf.toString().trim();
		// Converts the fraction to a percent: 0.25 becomes 25.
		float perc = this.getPercentValueOfPosition(result.positionData) * 100;
		result.percentagePosition = perc;
		return result;
	}

	public abstract float getPercentValueOfPosition(int position);
	
	public void changeProfile(Profile profile) throws Exception {
		this.profile = profile;
		Block block = this.firstBlock;
		// Reprocesses every cached block from the head, then repositions the current block and
		// redraws.
		do {
			processBlock(block);
			block = block.nextBlock;
		} while(block != null);
		this.restoreFirstLine();
		this.render();
	}

	public void restoreFirstLine() {
		if(this.getCurrentBlock() != null)
			this.getCurrentBlock().y = this.getBlockShiftByPosition(this.getViewPosition());
	}
	
	public int getBlockShiftByPosition(int pos) {
		// -1 means there is no view position, so the block is placed at y 0.
		if(pos == -1)
			return 0;
		int shift = 0;
		
		if(this.getFirstVisibleBlock() instanceof LinesBlock) {
			try {
				// The result is unused and any exception is ignored; the call runs before the
				// lines are read.
				this.getFirstVisibleBlock().getHeight();
			} catch (Exception e) {
				;
			}
			LinesBlock lBlock = (LinesBlock)this.getFirstVisibleBlock();
			List<Line> lines = lBlock.lines;
			for(int i = 0; i < lines.size(); i++) {
				Line line = lines.get(i);
				List<Part> parts = line.parts;
				for(int j = 0; j < parts.size(); j++) {
					Part part = parts.get(j);
					// The first part whose word position is at or after pos marks its line;
					// returning -line.y puts that line at the top, so a line at 120 gives a block
					// y of -120.
					if(part.word.position >= pos) {
						line.firstRenderLine = true;
						return -line.y;
					}
				}
			}
		}
		// 0 when the first visible block isn't a LinesBlock or no word reaches pos.
		return shift;
	}

	public Profile getProfile() throws Exception {
		if(profile == null) {
			// Loaded on first call from the active profile.
			profile = ProfileManager.instance.getActiveProfile();
		}
		return profile;
	}
	
	public void setSearchResult(SearchResult searchResult) throws Exception {
		// Stored before marking, so blocks processed later also get marks in processBlock.
		this.searchResult = searchResult;
		Block block = this.firstBlock;
		while(block != null) {
			if(block instanceof LinesBlock) {
				LinesBlock b = (LinesBlock)block;
				for(int i = 0; i < b.getWords().size(); i++) {
					Word word = b.getWords().get(i);
					checkWordSelection(word);
				}
			}
			// Marks are applied only from the cache head through lastBlock.
			if(block.equals(lastBlock))
				return;
			block = block.nextBlock;
		}
	}

	public void stopSearch() throws Exception {
		Block block = this.firstBlock;
		while(block != null) {
			if(block instanceof LinesBlock) {
				LinesBlock b = (LinesBlock)block;
				for(int i = 0; i < b.getWords().size(); i++) {
					Word word = b.getWords().get(i);
					// Zeroing both bounds clears the word's highlight.
					word.endHighlightPosition = 0;
					word.startHighlightPosition = 0;
				}
			}
			if(block.equals(lastBlock))
				break;
			block = block.nextBlock;
		}	
		searchResult = null;
	}

	/**
	 * returns the first visible block
	 */
	public abstract Block getFirstVisibleBlock();
	
	public abstract Block getCurrentBlock();
	
	public Block getBlockFromCacheForPosition(int position) throws Exception {
		Block block = this.firstBlock;
		Block result = null;
		while(block != null) {
			// Ranges are inclusive at both ends; the first match wins, and null means no cached
			// block covers the position.
			if(block.startPosition <= position && block.endPosition >= position ) {
				result = block;
				break;
			}
			if(block.equals(this.lastBlock))
				break;
			block = block.nextBlock;
		}
		return result;
	}
}
