/*
 * Lays out a book or plain file as a chain of blocks and draws it into an offscreen bitmap in one
 * of three paging modes held in mode: continuous scrolling (1), sliding page swap (2) or corner
 * page flip (3). Blocks come from the inherited getBlock, getNextBlock and getPrevBlock, and each
 * carries a y offset from the page top. firstBlock and lastBlock mark the visible window and are
 * refreshed by every render or scroll pass, and the next and previous page moves start from them.
 * Touch and key events go to scroll, shiftPage or a Corner depending on mode, and pointerReleased
 * finishes the gesture and saves the read position. Inertia and bounce-back scrolling run on a
 * background thread that shares inertion and inertionSteps with the UI thread under this object's
 * lock.
 */
package com.velsator.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.velsator.components.Block;
import com.velsator.components.LinesBlock;
import com.velsator.components.Word;
import com.velsator.managers.BookmarkManager;
import com.velsator.managers.ErrorManager;
import com.velsator.managers.SettingsManager;
import com.velsator.menu.Event;
import com.velsator.objects.FileEntity;
import com.velsator.objects.book.Book;
import com.velsator.objects.book.Bookmark;
import com.velsator.objects.book.SearchResult;
import com.velsator.source.EPUBSource;
import com.velsator.source.FB2Source;
import com.velsator.source.TXTSource;
import com.velsator.utils.Utils;
import com.velsator.view.BaseDisplay;
import com.velsator.view.components.Corner;
import com.velsator.view.components.TextSearchControl;

import java.util.List;

public class BookSourceRenderer extends SourceRenderer {

	/**
	 * Topmost visible block; its y may be negative when the block starts above the page.
	 */
	private Block firstBlock;
	/**
	 * Last block reached by the latest render or scroll pass; next-page moves and the read
	 * position start from it.
	 */
	private Block lastBlock;

	/**
	 * image is the current page, drawn through canvas and shown by flush; image2 holds the
	 * neighbouring page for swap and flip and is allocated only for those modes.
	 */
	private Bitmap image, image2;
	private Canvas canvas, canvas2;

	/**
	 * Gap in pixels between the two pages while they slide side by side.
	 */
	private int pageSpace = 20;
	/**
	 * Record which neighbour is in image2 during a mode 2 drag, so a reversal of direction can
	 * reload the other side.
	 */
	private boolean nextPageLoaded = false;

	private boolean prevPageLoaded = false;
	/**
	 * Index into inertionSteps, counted down by the scroll thread; each tick scrolls by
	 * inertionSteps[inertion].
	 */
	private int inertion = 0;
	private int[] inertionSteps;
	/**
	 * running marks that a scroll thread exists; move keeps its loop going and pointerPressed
	 * clears it to stop the motion.
	 */
	private volatile boolean running = false;
	private volatile boolean move = false;
	private boolean dragging = false;

	/**
	 * Set when no further block exists in that direction, which blocks flips and makes the slide
	 * show a blank neighbour.
	 */
	private boolean firstPageReached = false;
	private boolean lastPageReached = false;

	public boolean previewMode = true;

	/**
	 * Press point; in flip mode its quadrant picks the corner to turn.
	 */
	private int clickX, clickY;

	protected int mode; // 1 - scroll, 2 - swap, 3 - flip

	/**
	 * Source offset to open at, taken from the bookmark; stays 0 when no bookmark exists.
	 */
	private int position;
	private Book book;

	private Corner corner;
	/**
	 * Horizontal offset of the current page in mode 2: positive reveals the previous page on the
	 * left, negative the next page on the right.
	 */
	private int pageShift;

	private TextSearchControl textSearchControl;

	/**
	 * Picks a source by book format; with no bookmark given it falls back to the last stored read
	 * position.
	 */
	public BookSourceRenderer(BaseDisplay bd, Book book, Bookmark bookmark) throws Exception {
		ErrorManager.startReadBook(book);
		previewMode = false;
		if (book.isFB2())
			source = new FB2Source(book.sourcePath, book.getEncoding());
		else if (book.isEPUB())
			source = new EPUBSource(book.sourcePath, book.getEncoding());
		else
			source = new TXTSource(book.sourcePath, book.getEncoding());

		if (bookmark == null)
			bookmark = BookmarkManager.instance.getLastReadPositionForBook(book);

		if (bookmark != null)
			this.position = bookmark.positionData;
		this.bd = bd;
		this.book = book;

		init();
	}

	/**
	 * Both constructors call this last, so the paging mode comes from the current settings.
	 */
	private void init() throws Exception {
		mode = SettingsManager.instance.getSettings().pagingMode;
	}

	/**
	 * Opens a file with no Book attached, so book stays null: no bookmarks are saved and
	 * percentages use the source size; only TXT gets the configured encoding.
	 */
	public BookSourceRenderer(BaseDisplay bd, FileEntity file) throws Exception {
		if (file.isFB2())
			source = new FB2Source(file.getPath(), null);
		else if (file.isEPUB())
			source = new EPUBSource(file.getPath(), null);
		else
			source = new TXTSource(file.getPath(), SettingsManager.instance.getSettings().fileEncoding);
		this.bd = bd;

		init();
	}

	/**
	 * Dropping image makes the next updateImage allocate bitmaps at the new size; the first block
	 * is reflowed to the new width.
	 */
	public void setWidth(int width) {
		image = null;
		if (firstBlock != null)
			firstBlock.setWidth(width);
		super.setWidth(width);
	}

	public void setHeight(int height) {
		image = null;
		super.setHeight(height);
	}

	/**
	 * Lazily allocates the bitmaps, and on the first call places firstBlock at the stored position
	 * and saves it. In scroll mode it renders once so lastBlock exists before checkScroll reads
	 * it; render calls back here, but firstBlock is already set, so this block does not run again.
	 */
	private void updateImage() throws Exception {
		if (image == null) {
			image = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(image);

			if (mode == 2 || mode == 3) {
				image2 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				canvas2 = new Canvas(image2);
			}
		}

		if (firstBlock == null) {
			firstBlock = getBlock(position);
			prepareFirstPage();

			if (mode == 1) {
				render();
				checkScroll();
			}

			saveCurrentPosition();
		}
	}

	public void render(Canvas canvas) throws Exception {
		render(0, getHeight(), canvas);
	}

	public void render() throws Exception {
		updateImage();
		render(0, getHeight(), canvas);
	}

	/**
	 * Walks from firstBlock, giving each next block a y equal to the running sum of heights so
	 * blocks stack without gaps, e.g. first y -30 and height 100 puts the next at 70. Paged modes
	 * draw only fully visible blocks so a page never shows a cut block; scroll mode also draws
	 * partly visible ones.
	 */
	public void render(int fromY, int height, Canvas canvas) throws Exception {
		updateImage();

		canvas.drawColor(getProfile().backgroundColor);

		if (mode == 2 || mode == 3) {
			Block block = firstBlock;
			int shift = block.y;
			while (block.isFullVisible(fromY, fromY + height)) {
				lastBlock = block;
				shift += block.getHeight();
				block.render(canvas, fromY, fromY + height, getProfile().backgroundColor, true);

				block = getNextBlock(block);
				if (block == null)
					break;
				block.y = shift;
			}
		}

		if (mode == 1) {
			Block block = firstBlock;
			int shift = block.y;
			while (block.isVisible(fromY, fromY + height)) {
				lastBlock = block;
				shift += block.getHeight();
				block.render(canvas, fromY, fromY + height, getProfile().backgroundColor, false);

				block = getNextBlock(block);
				if (block == null)
					break;
				block.y = shift;
			}
		}

		// Only the main canvas goes to the display; drawing into canvas2 just prepares the
		// offscreen page.
		if (this.canvas.equals(canvas)) {
			bd.drawImage(image, getLeft(), getTop());
		}

		renderTextSearchControl();
	}

	public void flush() {
		bd.drawImage(image, getLeft(), getTop());
	}

	/**
	 * Clearing move stops any inertia thread on its next check.
	 */
	@Override
	public void pointerPressed(int x, int y) {
		clickX = x;
		clickY = y;
		move = false;
	}

	/**
	 * Mode 1 scrolls by the vertical step since the last history point and mode 2 shifts by the
	 * horizontal one. In mode 3 the first drag only creates a Corner from the press quadrant: 2
	 * and 3 on the left load the previous page, 1 and 4 on the right the next. Later drags move
	 * that corner. The Corner gets a copy of image as the front page and image2 as the revealed
	 * page.
	 */
	@Override
	public void pointerDragged(int x, int y) throws Exception {
		dragging = true;

		if (mode == 1)
			scroll(y - bd.getyHistory(0));

		if (mode == 2)
			shiftPage(x - bd.getxHistory(0));

		if (mode == 3) {// flip
			if (corner == null) {
				if (clickX < getWidth() / 2 && clickY < getHeight() / 2 && !firstPageReached) {
					// firstBlock now points at the new page, so rendering into canvas2 draws it
					// while canvas still holds the old one.
					preparePrevPage();
					render(canvas2);

					corner = new Corner(canvas, 2, Bitmap.createBitmap(image), image2,
							getProfile().backgroundColor);
				}

				if (clickX >= getWidth() / 2 && clickY < getHeight() / 2 && !lastPageReached) {
					prepareNextPage();
					render(canvas2);

					corner = new Corner(canvas, 1, Bitmap.createBitmap(image), image2,
							getProfile().backgroundColor);
				}

				if (clickX < getWidth() / 2 && clickY >= getHeight() / 2 && !firstPageReached) {
					preparePrevPage();
					render(canvas2);

					corner = new Corner(canvas, 3, Bitmap.createBitmap(image), image2,
							getProfile().backgroundColor);
				}

				if (clickX >= getWidth() / 2 && clickY >= getHeight() / 2 && !lastPageReached) {
					prepareNextPage();
					render(canvas2);

					corner = new Corner(canvas, 4, Bitmap.createBitmap(image), image2,
							getProfile().backgroundColor);
				}
			} else {
				corner.moveCorner(x, y);
				corner.render();
				flush();
			}
		}
	}

	/**
	 * In scroll mode a real drag starts inertia from the last movement step, then checkScroll
	 * bounces back any overscroll. Saving the position and clearing dragging run for every mode.
	 */
	public void pointerReleased(int x, int y) throws Exception {
		if (mode == 1) {
			if (dragging)
				startInertionScroll(y - bd.getyHistory(1));
			checkScroll();
		}

		if (mode == 2)
			completePageShift();

		if (mode == 3) // flip
			if (corner != null) {
				// An unfinished flip leaves firstBlock on the neighbour page, so it is moved back
				// the opposite way before the corner animates home.
				if (!corner.canCompleteFlip()) {
					if (corner.getCornerType() == 2 || corner.getCornerType() == 3)
						if (!firstPageReached)
							prepareNextPage();
					if (corner.getCornerType() == 1 || corner.getCornerType() == 4)
						if (!lastPageReached)
							preparePrevPage();
				}

				corner.completeFlip(new Event() {
					public void execute() throws Exception {
						flush();
						bd.flushGraphics();
					}
				});
				corner = null;
			}

		saveCurrentPosition();
		dragging = false;
	}

	/**
	 * Loads a neighbour into image2 the first time the drag crosses to a side. If the other
	 * neighbour was loaded, firstBlock is a page away in the other direction, so it steps back
	 * once and then steps again. After dragging left then back right past 0, two preparePrevPage
	 * calls reach the current page and then the previous one.
	 */
	private void shiftPage(int delta) throws Exception {
		pageShift += delta;

		if (pageShift > 0 && !prevPageLoaded) {
			if (nextPageLoaded) {
				preparePrevPage();
				render(canvas2);
			}

			preparePrevPage();
			render(canvas2);

			prevPageLoaded = true;
			nextPageLoaded = false;
		}

		if (pageShift < 0 && !nextPageLoaded) {
			if (prevPageLoaded) {
				prepareNextPage();
				render(canvas2);
			}

			prepareNextPage();
			render(canvas2);

			nextPageLoaded = true;
			prevPageLoaded = false;
		}

		renderPageShift();
	}

	/**
	 * Draws the current page at pageShift, a background gap of pageSpace, then the neighbour
	 * beside it, or background at a book boundary. For width 480 and pageShift -100, the current
	 * page is at -100, the gap at 380 and the next page at 400.
	 */
	private void renderPageShift() throws Exception {
		if (pageShift < 0) {
			bd.drawImage(image, pageShift, getTop());
			bd.fillRect(pageShift + image.getWidth(), getTop(), pageSpace, getHeight(), getProfile().backgroundColor);

			bd.drawImage(image2, pageShift + image.getWidth() + pageSpace, getTop());

			if (lastPageReached)
				bd.fillRect(pageShift + image.getWidth() + pageSpace, getTop(), getWidth(), getHeight(),
						getProfile().backgroundColor);
			else
				bd.drawImage(image2, pageShift + image.getWidth() + pageSpace, getTop());
		}

		if (pageShift > 0) {
			if (firstPageReached)
				bd.fillRect(pageShift - pageSpace - image2.getWidth(), getTop(), getWidth(), getHeight(),
						getProfile().backgroundColor);
			else
				bd.drawImage(image2, pageShift - pageSpace - image2.getWidth(), getTop());

			bd.fillRect(pageShift - pageSpace, getTop(), pageSpace, getHeight(), getProfile().backgroundColor);
			bd.drawImage(image, pageShift, getTop());
		}

		renderTextSearchControl();
	}

	/**
	 * Past a fifth of the width with a neighbour present, the slide runs on to that neighbour;
	 * otherwise it snaps back and firstBlock returns to the current page. For width 500 and
	 * pageShift -150, the threshold is 100, so steps come from getFastScrollSteps(370) with sign
	 * -1 to keep moving left. Steps apply from last to first, then pageShift resets and render
	 * redraws firstBlock's page.
	 */
	private void completePageShift() throws Exception {
		if (pageShift != 0) {
			int[] steps = null;

			int sign = 1;

			if (pageShift > 0) {
				if (pageShift > getWidth() / 5 && !firstPageReached)
					steps = Utils.getFastScrollSteps(getWidth() + pageSpace - pageShift);
				else {
					sign = -1;
					steps = Utils.getFastScrollSteps(pageShift);

					if (!firstPageReached)
						prepareNextPage();
				}
			}
			if (pageShift < 0) {
				if (-pageShift > getWidth() / 5 && !lastPageReached) {
					steps = Utils.getFastScrollSteps(getWidth() + pageSpace + pageShift);
					sign = -1;
				} else {
					steps = Utils.getFastScrollSteps(-pageShift);
					if (!lastPageReached)
						preparePrevPage();
				}
			}

			int speed = SettingsManager.instance.getSettings().animationSpeed;
			for (int i = steps.length - 1; i >= 0; i--) {
				pageShift += steps[i] * sign;
				renderPageShift();
				bd.flushGraphics(getTop(), getLeft(), getWidth(), getHeight());
				try {
					Thread.sleep(speed);
				} catch (InterruptedException e) {
				}
			}

			pageShift = 0;
			nextPageLoaded = false;
			prevPageLoaded = false;
			render();
		}
	}

	/**
	 * Ignores flicks under 5 pixels and caps speed at 30. Entry i is the sign times i, and
	 * inertion ends on the last index, so the thread scrolls at falling speed down to 0. A flick
	 * of -12 gives steps 0 to -11 with inertion 11.
	 */
	private synchronized void startInertionScroll(int scroll) {
		if (Math.abs(scroll) < 5)
			return;

		if (Math.abs(scroll) > 30)
			scroll = scroll / Math.abs(scroll) * 30;

		inertionSteps = new int[Math.abs(scroll)];

		for (int i = 0; i < Math.abs(scroll); i++) {
			inertionSteps[i] = scroll / Math.abs(scroll) * i;
			inertion = i;
		}

		startScroll();
	}

	/**
	 * Only one thread runs at a time; while it runs, any new table and index written to the shared
	 * fields are picked up by the same loop. Scrolling and index updates hold the lock, while
	 * flushing and sleeping do not, so the UI thread can step in between ticks.
	 */
	private void startScroll() {
		if (!running) {
			running = true;
			move = true;
			Runnable r = new Runnable() {

				public void run() {
					try {
						int speed = SettingsManager.instance.getSettings().animationSpeed;
						while (move) {
							synchronized (BookSourceRenderer.this) {
								if (!move)
									break;
								// Keeps the index inside a table that checkScroll or a new flick
								// may have swapped in.
								if (inertion >= inertionSteps.length)
									inertion = inertionSteps.length - 1;

								scroll(inertionSteps[inertion]);
							}
							bd.flushGraphics(getLeft(), getTop(), getWidth(), getHeight());

							synchronized (BookSourceRenderer.this) {
								inertion--;
								checkScroll();
							}

							if (inertion < 0)
								move = false;
							Thread.sleep(speed);
						}
						running = false;
					} catch (Exception e) {
					}
				}
			};
			Thread t = new Thread(r);
			t.start();
		}
	}

	/**
	 * Bounces back when the first block's top sits more than a third of the height down, or the
	 * last block ends above the two-thirds line. For height 900 and firstBlock.y 400, the steps
	 * come from getFastScrollSteps(-100), pulling content back up to y 300.
	 */
	private synchronized void checkScroll() throws Exception {
		if (firstBlock.y > getHeight() / 3) {
			startOverScroll(Utils.getFastScrollSteps((firstBlock.y - getHeight() / 3) * -1));
		} else if (lastBlock.y + lastBlock.getHeight() < getHeight() - getHeight() / 3) {
			startOverScroll(Utils.getFastScrollSteps(getHeight() - getHeight() / 3
					- (lastBlock.y + lastBlock.getHeight())));
		}
	}

	private void startOverScroll(int[] positions) {
		inertionSteps = positions;
		inertion = positions.length - 1;
		startScroll();
	}

	/**
	 * The search control gets the click first. Otherwise the right or lower half moves forward and
	 * the other half moves back, depending on mode.
	 */
	public void click(int x, int y) throws Exception {
		if (textSearchControl == null || !textSearchControl.click(x, y)) {

			if (mode == 2 || mode == 3) {
				if (x > getWidth() / 2)
					nextPage();
				else
					prevPage();
			}

			if (mode == 1) {
				if (y > getHeight() / 2)
					scrollDown();
				else
					scrollUp();

				render();
			}
		}
	}

	public void keyPressed(int key) throws Exception {
		if (key == 25) { // volume down
			if (mode == 1) {
				scrollDown();
				render();
			}

			if (mode == 2 || mode == 3)
				nextPage();
		} else if (key == 24) { // volume up
			if (mode == 1) {
				scrollUp();
				render();
			}

			if (mode == 2 || mode == 3)
				prevPage();
		}
	}

	/**
	 * Mode 2 slides a full width to the left; mode 3 plays a forward flip with corner 2. At the
	 * last page mode 3 does nothing.
	 */
	private void nextPage() throws Exception {
		prepareNextPage();

		if (mode == 2) {
			swapPage(-1);
			return;
		}

		if (!lastPageReached) {
			render(canvas2);

			corner = new Corner(canvas, 2, Bitmap.createBitmap(image), image2,
					getProfile().backgroundColor);
			corner.flipForward(new Event() {
				public void execute() throws Exception {
					flush();
					bd.flushGraphics();
				}
			});
			corner = null;
		}
	}

	private void prevPage() throws Exception {
		preparePrevPage();

		if (mode == 2) {
			swapPage(1);
			return;
		}

		if (!firstPageReached) {
			render(canvas2);

			corner = new Corner(canvas, 2, Bitmap.createBitmap(image), image2,
					getProfile().backgroundColor);
			corner.flipBackward(new Event() {
				public void execute() throws Exception {
					flush();
					bd.flushGraphics();
				}
			});
			corner = null;
		}
	}

	/**
	 * Renders the new page into image2, slides both pages by width plus pageSpace, then copies
	 * image2 onto the main canvas so the new page becomes current.
	 */
	private void swapPage(int sign) throws Exception {
		render(canvas2);

		int[] steps = Utils.getFastScrollSteps(getWidth() + pageSpace);
		int speed = SettingsManager.instance.getSettings().animationSpeed;
		for (int i = steps.length - 1; i >= 0; i--) {
			pageShift += steps[i] * sign;
			renderPageShift();
			bd.flushGraphics(getTop(), getLeft(), getWidth(), getHeight());

			try {
				Thread.sleep(speed);
			} catch (InterruptedException e) {
			}
		}

		canvas.drawBitmap(image2, new Matrix(), null);
		pageShift = 0;
	}

	private void renderTextSearchControl() {
		if (textSearchControl != null)
			textSearchControl.render();
	}

	/**
	 * Moves firstBlock by delta and then restores the rule that firstBlock is the topmost visible
	 * block: it walks forward when the block has left the top, or pulls in earlier blocks when a
	 * gap opens above. If no visible block is found going forward, firstBlock is kept.
	 */
	private synchronized void scroll(int delta) throws Exception {
		firstBlock.y = firstBlock.y + delta;

		if (firstBlock.y + firstBlock.getHeight() < 0) {
			Block block = firstBlock;
			while (!block.isVisible(0, getHeight())) {
				block = getNextBlock(block);
				if (block == null) {
					block = firstBlock;
					break;
				}
				block.y = block.y + delta;
			}
			firstBlock = block;
		} else if (firstBlock.y > 0) {
			Block block = getPrevBlock(firstBlock);
			if (block != null) {
				block.y = firstBlock.y - block.getHeight();
				while (block.isVisible(0, getHeight())) {
					firstBlock = block;

					block = getPrevBlock(block);
					if (block == null)
						break;
					block.y = firstBlock.y - block.getHeight();
				}
			}
		}

		{
			// Strip uncovered by the move: at the top for positive delta, at the bottom otherwise.
			// With height 800 and delta -20 it spans 780 to 800. The loop also restacks y values
			// down to the page bottom and updates lastBlock.
			int fromY, height;
			if (delta > 0) {
				fromY = 0;
				height = delta;
			} else {
				fromY = getHeight() + delta;
				height = -delta;
			}

			Block block = firstBlock;
			int shift = block.y;
			while (block.y <= getHeight()) {
				lastBlock = block;
				shift += block.getHeight();
				if (block.isVisible(fromY, fromY + height))
					block.render(canvas, fromY, fromY + height, getProfile().backgroundColor, false);

				block = getNextBlock(block);
				if (block == null)
					break;
				block.y = shift;
			}
		}

		render();
	}

	/**
	 * A negative sign moves content up by one screen height to show later text.
	 */
	private void scrollDown() throws Exception {
		int[] step = Utils.getFastScrollSteps(getHeight());
		autoscroll(step, -1);
	}

	private void scrollUp() throws Exception {
		int[] step = Utils.getFastScrollSteps(getHeight());
		autoscroll(step, 1);
	}

	/**
	 * Speed falls back to 1 ms if settings cannot be read; each step scrolls, flushes and sleeps,
	 * from last step to first.
	 */
	private void autoscroll(int[] step, int sign) throws Exception {
		int speed = 1;
		try {
			speed = SettingsManager.instance.getSettings().animationSpeed;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		for (int i = step.length - 1; i >= 0; i--) {
			scroll(step[i] * sign);
			bd.flushGraphics(getLeft(), getTop(), getWidth(), getHeight());
			try {
				Thread.sleep(speed);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Text blocks adjust the new top to a line boundary so no line is cut.
	 */
	private void prepareNextPage() throws Exception {
		moveToNextPageBlock();
		if (firstBlock instanceof LinesBlock)
			((LinesBlock) firstBlock).correctPositionDown(0, getHeight());
	}

	/**
	 * After stepping back, a text block is aligned to lines; a non-text block partly above the top
	 * is skipped. If the chosen block is still off screen, the next one is pinned at the top.
	 */
	private void preparePrevPage() throws Exception {
		moveToPrevPageBlock();
		if (firstBlock instanceof LinesBlock)
			((LinesBlock) firstBlock).correctPositionUp(0, getHeight());
		else {
			if (firstBlock.y < 0) {
				firstBlock = getNextBlock(firstBlock);
				firstBlock.y = 0;
			}
		}

		if (!firstBlock.isVisible(0, getHeight())) {
			firstBlock = getNextBlock(firstBlock);
			firstBlock.y = 0;
		}
	}

	/**
	 * A last block that overflows the bottom becomes the first, shifted up one page so its unseen
	 * part starts the page. With height 800 and lastBlock.y 700, firstBlock.y becomes -100.
	 * Otherwise the next block starts at 0; if there is none, lastPageReached is set and
	 * firstBlock stays.
	 */
	private void moveToNextPageBlock() throws Exception {
		firstPageReached = false;

		if (lastBlock.y + lastBlock.getHeight() > getHeight()) {
			firstBlock = lastBlock;
			firstBlock.y = lastBlock.y - getHeight();
		} else {
			Block block = getNextBlock(lastBlock);
			if (block != null) {
				firstBlock = block;
				firstBlock.y = 0;
			} else {
				lastPageReached = true;
			}
		}
	}

	/**
	 * Chooses the block that will end the new page at the bottom, then stacks earlier blocks
	 * upward until one reaches above y 0, which becomes firstBlock. At the start of the book the
	 * top block is pinned at 0.
	 */
	private void moveToPrevPageBlock() throws Exception {
		lastPageReached = false;
		if (firstBlock.y < 0) {
			lastBlock = firstBlock;
			lastBlock.y = lastBlock.y + getHeight();
		} else {
			Block block = getPrevBlock(firstBlock);
			if (block != null) {
				lastBlock = block;
				lastBlock.y = getHeight() - lastBlock.getHeight();
			} else
				firstPageReached = true;
		}

		firstBlock = lastBlock;
		while (firstBlock.y >= 0) {
			int y = firstBlock.y;
			Block block = getPrevBlock(firstBlock);
			if (block == null) {
				firstBlock.y = 0;
				break;
			}
			firstBlock = block;
			firstBlock.y = y - firstBlock.getHeight();
		}
	}

	private void prepareFirstPage() throws Exception {
		firstBlock.y = getBlockShiftByPosition(position);
	}

	public void close() {
		source.close();
	}

	private void saveCurrentPosition() throws Exception {
		createBoomark(0);
	}

	/**
	 * Skips when there is no book or the read position is -1, i.e. not yet known; type 0 is the
	 * automatic read position and type 1 a user bookmark.
	 */
	private void createBoomark(int type) throws Exception {
		if (book != null) {
			Bookmark bookmark = getBookmarkForReadPosition();
			if (-1 == bookmark.positionData)
				return;

			bookmark.bookId = book.getId();
			bookmark.type = type;
			BookmarkManager.instance.saveBookmark(bookmark);
		}
	}

	public void addBookmark() throws Exception {
		createBoomark(1);
	}

	/**
	 * Taken from the last visible text block: its read position within the page, or its start
	 * position when it reports -1.
	 */
	@Override
	public int getReadPosition() {
		if (lastBlock != null && lastBlock instanceof LinesBlock) {
			int readPosition = ((LinesBlock) lastBlock).getReadPosition(0, getHeight());
			return -1 == readPosition ? lastBlock.startPosition : readPosition;
		} else
			return -1;
	}

	@Override
	public int getViewPosition() {
		return firstBlock != null && firstBlock instanceof LinesBlock ? ((LinesBlock) firstBlock).getViewPosition(0,
				getHeight()) : -1;
	}

	/**
	 * Fraction of the book's range, e.g. start 1000, end 11000 and position 6000 give 0.5; without
	 * a book it is relative to the source size, and -1 gives 0.
	 */
	@Override
	public float getPercentValueOfPosition(int position) {
		return -1 == position ? 0 : book != null ? (position - book.startPosition)
				/ (float) (book.endPosition - book.startPosition) : (position / (float) source.getSize());
	}

	/**
	 * Paged modes clear both boundary flags and allocate the second bitmap at the current size.
	 */
	public void changeMode(int mode) {
		this.mode = mode;

		if (mode == 2 || mode == 3) {
			firstPageReached = false;
			lastPageReached = false;
			image2 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			canvas2 = new Canvas(image2);
		}
	}

	public Block getCurrentBlock() {
		return firstBlock;
	}

	/**
	 * Finds the visible text block that strictly contains y and asks it for the word, with y made
	 * relative to the block's top.
	 */
	public Word getWordForPointer(int x, int y) throws Exception {
		Block block = firstBlock;
		while (block != null && block.isVisible(0, getHeight())) {
			if (block.y < y && block.y + block.getHeight() > y && block instanceof LinesBlock) {
				return ((LinesBlock) block).getWordForPointer(x, y - block.y);
			}
			block = getNextBlock(block);
		}
		return null;
	}

	/**
	 * Clears every visible block first, then selects in text blocks overlapping the vertical span;
	 * the raw coordinates are passed on.
	 */
	public void selectRange(float x1, float y1, float x2, float y2, int selector) throws Exception {
		float startY = y2 < y1 ? y2 : y1;
		float endY = y2 < y1 ? y1 : y2;

		Block block = firstBlock;
		while (block != null && block.isVisible(0, getHeight())) {
			block.deselect();

			if (startY < block.y + block.getHeight() && endY > block.y && block instanceof LinesBlock) {
				((LinesBlock) block).selectRange(x1, y1, x2, y2, selector);
			}
			block = getNextBlock(block);
		}
	}

	public Word getFirstSelectedWord() throws Exception {
		Block block = firstBlock;
		while (block != null && block.isVisible(0, getHeight())) {
			if (block instanceof LinesBlock) {
				List<Word> words = ((LinesBlock) block).getWords();
				for (Word word : words)
					if (word.selected)
						return word;
			}
			block = getNextBlock(block);
		}
		return null;
	}

	/**
	 * Walks backward from lastBlock and scans each block's words from the end, so the first match
	 * is the last selected word on screen.
	 */
	public Word getLastSelectedWord() throws Exception {
		Block block = lastBlock;
		while (block != null && block.isVisible(0, getHeight())) {
			if (block instanceof LinesBlock) {
				List<Word> words = ((LinesBlock) block).getWords();
				for (int i = words.size() - 1; i >= 0; i--) {
					Word word = words.get(i);
					if (word.selected)
						return word;
				}
			}
			block = getPrevBlock(block);
		}
		return null;
	}

	public void deselectAll() throws Exception {
		Block block = firstBlock;
		while (block != null && block.isVisible(0, getHeight())) {
			if (block instanceof LinesBlock) {
				((LinesBlock) block).deselect();
			}
			block = getNextBlock(block);
		}
	}

	/**
	 * Joins selected words with spaces; once the buffer is non-empty, a newline is added before
	 * each later text block, and trim removes outer whitespace.
	 */
	public String getSelectedText() throws Exception {
		Block b = firstBlock;
		StringBuffer sb = new StringBuffer();
		while (b != null && b.isVisible(0, getHeight())) {
			if (b instanceof LinesBlock) {
				if (sb.length() > 0)
					sb.append("\n");
				List<Word> words = ((LinesBlock) b).getSelectedWords();
				for (Word word : words) {
					sb.append(word.text + " ");
				}
			}
			b = getNextBlock(b);
		}
		return sb.toString().trim();
	}

	public Book getBook() {
		return book;
	}

	/**
	 * Forward jumps within 100000 of firstBlock's end walk the loaded chain to the block ending
	 * past the target; farther jumps load afresh. If the walk runs out of blocks, firstBlock
	 * stays. Backward jumps try the block cache before loading.
	 */
	public void jumpTo(int position) throws Exception {
		if (position > getViewPosition()) {
			if (position - firstBlock.endPosition <= 100 * 1000) {
				Block block = firstBlock;
				while (block != null) {
					if (block.endPosition > position) {
						firstBlock = block;
						break;
					}
					block = getNextBlock(block);
				}
			} else {
				firstBlock = getBlock(position);
			}
		} else {
			Block block = getBlockFromCacheForPosition(position);
			if (block != null)
				firstBlock = block;
			else
				firstBlock = getBlock(position);
		}

		firstBlock.y = getBlockShiftByPosition(position);
		render();
	}

	/**
	 * Places the control one pixel above the bottom, then jumps to the first hit after the top of
	 * the view, or to the last hit before it when getPositionAfter gives 0 or less.
	 */
	public void setSearchResult(SearchResult searchResult) throws Exception {
		stopSearch();
		super.setSearchResult(searchResult);
		this.textSearchControl = new TextSearchControl(bd, this, searchResult);
		this.textSearchControl.y = getHeight() - textSearchControl.getHeight() - 1;

		int position = textSearchControl.searchResult.getPositionAfter(getViewPosition());

		if (position > 0) {
			jumpTo(position);
			checkSearchButtons();
		} else {
			position = textSearchControl.searchResult.getPositionBefore(getViewPosition());
			jumpTo(position);
			checkSearchButtons();
		}
	}

	/**
	 * Searching from the read position at the page end skips hits already on screen; prevSearch
	 * uses the view position at the top.
	 */
	public void nextSearch() throws Exception {
		int position = textSearchControl.searchResult.getPositionAfter(getReadPosition());
		jumpTo(position);
		checkSearchButtons();
	}

	public void prevSearch() throws Exception {
		int position = textSearchControl.searchResult.getPositionBefore(getViewPosition());
		jumpTo(position);
		checkSearchButtons();
	}

	/**
	 * Enables both buttons, disables a direction whose lookup is negative, then redraws the page
	 * with the control on top.
	 */
	private void checkSearchButtons() {
		textSearchControl.enablePrevButton();
		textSearchControl.enableNextButton();

		int value = textSearchControl.searchResult.getPositionAfter(getReadPosition());
		if (value < 0) {
			textSearchControl.disableNextButton();
		}
		value = textSearchControl.searchResult.getPositionBefore(getViewPosition());
		if (value < 0) {
			textSearchControl.disablePrevButton();
		}

		flush();

		textSearchControl.render();
	}

	public boolean isInTextSearchMode() {
		return textSearchControl != null;
	}

	@Override
	public Block getFirstVisibleBlock() {
		return firstBlock;
	}

	/**
	 * Rendering after dropping the control erases it from the page.
	 */
	@Override
	public void stopSearch() throws Exception {
		super.stopSearch();
		this.textSearchControl = null;
		render();
	}
}
