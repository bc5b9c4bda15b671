/*
 * Shows the details of one OPDS book: a cover image with a star rating, a title and author block,
 * a scrollable annotation, and buttons the caller adds. show() lays out the buttons and the title
 * renderer for the current orientation, then render() draws everything. The cover image and the
 * short book info are each fetched once on background threads the first time they are drawn, and
 * those threads redraw their areas when done. A display must be set through setBaseDispaly before
 * show(), since most methods draw through it. Pointer presses go to the annotation, then the
 * title, then the buttons, and the press flags decide where later drags and releases are sent.
 */
package com.velsator.view;

import android.graphics.Bitmap;

import com.velsator.R;
import com.velsator.managers.DensityManager;
import com.velsator.managers.I18N;
import com.velsator.managers.OPDSManager;
import com.velsator.menu.Event;
import com.velsator.objects.BookFont;
import com.velsator.objects.BookStyle;
import com.velsator.objects.Button;
import com.velsator.objects.IStyle;
import com.velsator.opds.OPDSBook;
import com.velsator.opds.OPDSIconExtractor;
import com.velsator.render.SimpleSourceRenderer;
import com.velsator.source.StringSource;
import com.velsator.utils.UI;
import com.velsator.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BookInfoView implements Viewable {
	private BaseDisplay display;
	private OPDSBook book;
	private BookStyle style;
	/**
	 * Insertion order decides each button's slot in the layout built by show().
	 */
	private List<Button> buttons = new ArrayList<Button>();
	private SimpleSourceRenderer titleText;
	private SimpleSourceRenderer annotationText;
	private Bitmap cover;
	/**
	 * These four flags are shared between the UI thread and the worker threads, so each fetch
	 * starts at most once.
	 */
	private boolean bookInfoLoaded;
	private boolean coverLoaded;
	private boolean coverLoading;
	private boolean bookInfoLoading;
	private boolean annotationPressed;
	private boolean titleTextPressed;
	/**
	 * Kept up to date by addButton; only the portrait layout uses it.
	 */
	private int buttonAreaHeight;
	private Event viewInfoBackEvent;

	public BookInfoView(OPDSBook book, Event viewInfoBackEvent) {
		this.book = book;
		this.viewInfoBackEvent = viewInfoBackEvent;
		// The title and annotation renderers share this one style.
		style = new BookStyle("", new IStyle(3, 0, 0, 0, 2), new BookFont("", 0xFFDDDDDD, 20, false, false, false, false, 0));
	}
	@Override
	public void sizeChanged() throws Exception {
		// Recomputes the whole layout and builds a new title renderer for the new size.
		show();
	}
	@Override
	public void pointerPressed(int x, int y) throws Exception {
		// The hit test includes the edges. The annotation is checked first, and buttons only when
		// neither text area is hit; every button under the pointer is pressed.
		if (annotationText != null && x >= annotationText.getLeft() && x <= annotationText.getLeft() + annotationText.getWidth() && y >= annotationText.getTop() && y <= annotationText.getTop() + annotationText.getHeight()) {
			annotationText.pointerPressed(x, y);
			annotationPressed = true;
		} else if (titleText != null && x >= titleText.getLeft() && x <= titleText.getLeft() + titleText.getWidth() && y >= titleText.getTop() && y <= titleText.getTop() + titleText.getHeight()) {
			titleText.pointerPressed(x, y);
			titleTextPressed = true;
		} else {
			for (Button b : buttons) {
				if (b.isUnderPointer(x, y)) {
					b.press();
					b.render(display);
					display.flushGraphics(b.left, b.top, b.getWidth(), b.getHeight());
				}
			}
		}
	}
	@Override
	public void pointerDragged(int x, int y) throws Exception {
		// Drags go only to the renderer that got the press; buttons ignore drags.
		if (annotationPressed) {
			annotationText.pointerDragged(x, y);
		}
		if (titleTextPressed) {
			titleText.pointerDragged(x, y);
		}
	}
	@Override
	public void pointerReleased(int x, int y) {
		// Renderer exceptions are printed and swallowed, so the press flags are always cleared.
		if (annotationPressed) {
			try {
				annotationText.pointerReleased(x, y);
			} catch (Exception e) {
				e.printStackTrace();
			}
			annotationPressed = false;
		}
		if (titleTextPressed) {
			try {
				titleText.pointerReleased(x, y);
			} catch (Exception e) {
				e.printStackTrace();
			}
			titleTextPressed = false;
		}
		// Releases every pressed button wherever the pointer is; the action itself runs from
		// click().
		for (Button b : buttons) {
			if (b.isPressed()) {
				b.release();
				b.render(display);
				display.flushGraphics(b.left, b.top, b.getWidth(), b.getHeight());
			}
		}
	}
	@Override
	public void hide() {
		display = null;
	}
	@Override
	public void setBaseDispaly(BaseDisplay display) {
		this.display = display;
	}
	@Override
	public void show() throws Exception {
		display.fillRect(0, 0, getWidth(), getHeight(), 0xFF110000);
		flushGraphics(0, 0, getWidth(), getHeight());
		// Portrait only when strictly taller than wide, so a square screen uses the landscape
		// layout.
		boolean vertical = getHeight() > getWidth() ? true : false;
		
		titleText = new SimpleSourceRenderer(display, new StringSource(getTitleStringForBook(book), style));
		titleText.setBgColor(0xFF110000);
		
		// Portrait uses two columns at the bottom. For a width of 480, buttons are (480-60)/2=210
		// wide: odd-numbered ones sit at left 20 and even-numbered ones at 20+210+20=250, and the
		// row advances after each even one.
		if (vertical) {
			int count = 1;
			int top = getHeight() - buttonAreaHeight + 10;
			for (Button b : buttons) {
				b.setHeight(DensityManager.getIconSize());
				b.setWidth((getWidth() - 60) / 2);
				if ((count % 2) != 0) {
					// True when a partner follows; a last odd button with none is centred, e.g.
					// (480-210)/2=135.
					if (buttons.size() > count) {
						b.left = 20;
						b.top = top;
					} else {
						b.left = (getWidth() - b.getWidth()) / 2;
						b.top = top;
					}
				} else {
					b.left = b.getWidth() + 20 + 20;
					b.top = top;
					top = top + b.getHeight() + 10;
				}
				count++;
			}

			// The title fills the top third of the right two thirds, and the cover takes the left
			// third.
			titleText.setWidth(getWidth() - getWidth() / 3 - 30);
			titleText.setHeight(getHeight() / 3);
			titleText.setTop(10);
			titleText.setLeft(getWidth() / 3 + 20);
		} else {
			// Landscape uses a single column a third of the width, stacked so the last button ends
			// 10 px above the bottom. For a height of 480, 3 buttons and an icon size of 48:
			// top=480-174=306, giving buttons at 306, 364 and 422.
			int top = getHeight() - buttons.size() * (DensityManager.getIconSize() + 10);
			for (Button b : buttons) {
				b.setHeight(DensityManager.getIconSize());
				b.setWidth(getWidth() / 3);
				b.left = 10;
				b.top = top;
				top = top + b.getHeight() + 10;
			}

			titleText.setWidth(getWidth() - getWidth() / 3 - 30);
			titleText.setHeight(getHeight() / 3);
			titleText.setTop(10);
			titleText.setLeft(getWidth() / 3 + 20);
		}
		
		render();
	}
	private void loadCover(final int x, final int y, final int maxWidth, final int maxHeight) {
		// Prefers the full image and falls back to the thumbnail; with neither, the cover is
		// marked loaded and stays null.
		final String link = book.imageLink == null ? book.thumbLink : book.imageLink;
		if (link == null) {
			coverLoaded = true;
		}
		
		// coverLoading is set before showLoading starts, so its animation loop runs until the
		// fetch ends.
		if (!coverLoaded && !coverLoading) {
			coverLoading = true;
			showLoading(x, y);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						OPDSIconExtractor.clearQueue();
						Bitmap coverImage = OPDSIconExtractor.getImage(link);
						// Fits the height first, then the width, keeping the aspect ratio. A
						// 600x900 image in a 160x300 box first becomes 200x300; 200>160, so it
						// ends as 160x240.
						if (coverImage != null && (coverImage.getWidth() > maxWidth || coverImage.getHeight() > maxHeight)) {
							int coverHeight = coverImage.getHeight();
							int coverWidth = coverImage.getWidth();
							if (coverImage.getHeight() > maxHeight) {
								coverHeight = maxHeight;
								coverWidth = (coverImage.getWidth() * coverHeight) / coverImage.getHeight();
							}
							if (coverWidth > maxWidth) { 
								coverWidth = maxWidth;
								coverHeight =(coverImage.getHeight() * coverWidth) / coverImage.getWidth();
							}
							cover = Utils.resizeImageHigh(coverImage, coverWidth, coverHeight);
							coverLoading = false;
							display.flushGraphics();
						} else {
							// already fits, use as is
							cover = coverImage;
						}
					} catch (Exception e) {
					} finally {
						// Set even on failure, so the renderCover call below falls through to
						// loadCover, which then returns without fetching again.
						coverLoaded = true;
						coverLoading = false;
					}
					try {
						renderCover();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	private void showLoading(final int x, final int y) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int currentFrame = 0;
					// Polls every 50 ms and draws the next frame in a white box with a grey
					// border, 20 px larger than the frame and centred on (x, y). The flush covers
					// 21 px to take in the border's far edge.
					while(coverLoading) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						if (coverLoading) {
							// Pre-increment wraps at the frame count: with 8 frames the order is
							// 1..7, 0, 1, and so on.
							currentFrame = ++currentFrame >= Utils.getLoadingFrameLength() ? 0 : currentFrame;
							Bitmap frame = Utils.getLoadingFrame(currentFrame);
							int left = x - frame.getWidth() / 2 - 10;
							int top = y - frame.getHeight() / 2 - 10;
							display.fillRect(left, top, frame.getWidth() + 20, frame.getHeight() + 20, 0xFFFFFFFF);
							display.drawRect(left, top, frame.getWidth() + 20, frame.getHeight() + 20, 0xFF555555);
							display.drawImage(frame, left + 10, top + 10);
							display.flushGraphics(left, top, frame.getWidth() + 21, frame.getHeight() + 21);
						}
					}
					// Once loading ends, draws the cover and flushes the whole screen.
					renderCover();
					display.flushGraphics();
				} catch (Exception e) {
				}
			}
		}).start();
	}
	private void renderCover() {
		// These third-by-third bounds are what loadCover scales to in both orientations; the
		// landscape box below applies only when placing an existing cover.
		int maxWidth = getWidth() / 3;
		int maxHeight = getHeight() / 3;
		if (cover != null) {
			boolean vertical = getHeight() > getWidth() ? true : false;
			
			if (!vertical) {
				maxWidth = getWidth() / 3;
				maxHeight = getHeight() - buttons.size() * (DensityManager.getIconSize() + 10) - 20;
			}
			
			display.fillRect(10, 10, maxWidth, maxHeight, 0xFF110000);
			// The cover is centred in a box whose top-left corner is (10, 10).
			display.drawImage(cover, (maxWidth - cover.getWidth()) / 2 + 10, (maxHeight - cover.getHeight()) / 2 + 10);
			
			if (book.rate > 0) {
				// Rounds to the nearest star: a rate of 3.5 gives 4, and 3.4 gives 3.
				int count = (int) (book.rate + 0.5);
				int rateShift = (maxWidth - cover.getWidth()) / 2 + 10 + (cover.getWidth() - UI.getImage(R.drawable.star).getWidth() * count) / 2;
				Bitmap img = UI.getImage(R.drawable.star);
				for (int j = 0; j < count; j++) {
					// The row is centred under the cover and overlaps its bottom edge, ending 3 px
					// below it.
					display.drawImage(img, img.getWidth() * j + rateShift, (maxHeight - cover.getHeight()) / 2 + 10 + cover.getHeight() - UI.getImage(R.drawable.star).getHeight() + 3);
				}
			}
		} else {
			loadCover(maxWidth / 2 + 10, maxHeight / 2 + 10, maxWidth, maxHeight);
		}
	}
	/**
	 * Bold title and italic authors, each left out when null, wrapped in an outer paragraph for
	 * StringSource.
	 */
	private String getTitleStringForBook(OPDSBook book) {
		StringBuffer sb = new StringBuffer();
		sb.append("<p>");
		if (book.title != null) {
			sb.append("<p><b>" + book.title + "</b></p>");
		}
		if (book.authors != null) {
			sb.append("<p><i>" + book.authors + "</i></p>");
		}
		sb.append("</p>");
		return sb.toString();
	}
	@Override
	public void render() throws Exception {
		// Draws the separators, then the title, buttons, cover and annotation, then a single
		// full-screen flush.
		boolean vertical = getHeight() > getWidth() ? true : false;
		
		if (vertical) {
			// Portrait lines sit under the cover and title band and on the top edge of the button
			// area.
			display.drawLine(15, getHeight() / 3 + 20, getWidth() - 15, getHeight() / 3 + 20, 0xFF888888);
			display.drawLine(15, getHeight() - buttonAreaHeight, getWidth() - 15, getHeight() - buttonAreaHeight, 0xFF888888);
		} else {
			display.drawLine(getWidth() / 3 + 20, getHeight() / 3 + 20, getWidth() - 10, getHeight() / 3 + 20, 0xFF888888);
		}
		
		titleText.render();
		
		for (Button b : buttons) {
			b.render(display);
		}
		
		renderCover();
		
		renderAnnotation();
		
		flushGraphics(0, 0, getWidth(), getHeight());
	}
	private void renderAnnotation() throws Exception {
		// Shows the localised loading text until the info fetch finishes. After that come the
		// description, a comments heading only if there are comments, each comment in italics, and
		// the download count if it is positive.
		startLoadingBookInfo();
		String text = I18N.get(R.string.loading);
		if (bookInfoLoaded) {
			text = "<p>" + book.description + "</p>";
			if (book.comments.size() > 0) {
				text += ("<p>" + I18N.get(R.string.comments) + "</p>");
			}
			for (int i = 0; i < book.comments.size(); i++) {
				text += ("<p><i> - " + book.comments.get(i) + "</i></p>");
			}
			if (book.downloads > 0) {
				text += ("<p>" + I18N.get(R.string.downloads) + ": " + book.downloads + "</p>");
			}
		}
		annotationText = new SimpleSourceRenderer(display, new StringSource("<p>" + text + "</p>", style));
		annotationText.setBgColor(0xFF110000);
		
		boolean vertical = getHeight() > getWidth() ? true : false;
		
		if (vertical) {
			// Portrait places the annotation between the top band and the button area; landscape
			// places it on the right, from h/3+30 down to 10 px above the bottom.
			annotationText.setHeight(getHeight() - getHeight() / 3 - 40 - buttonAreaHeight);
			annotationText.setTop(getHeight() / 3 + 30);
			annotationText.setLeft(10);
			annotationText.setWidth(getWidth() - 20);
		} else {
			annotationText.setHeight(getHeight() - getHeight() / 3 - 40);
			annotationText.setTop(getHeight() / 3 + 30);
			annotationText.setLeft(getWidth() / 3 + 20);
			annotationText.setWidth(getWidth() - getWidth() / 3 - 30);
		}
		annotationText.render();
	}
	private void startLoadingBookInfo() {
		// The info is fetched once. Rate, comments and downloads are copied into the displayed
		// book, and the description is not. The loaded flag is set even on failure, so the
		// annotation leaves its loading state, and the cover is redrawn because the rate may have
		// changed the stars.
		if (!bookInfoLoading && !bookInfoLoaded) {
			bookInfoLoading = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						OPDSBook b = OPDSManager.instance.getShortBookInfo(book.globalId);
						book.rate = b.rate;
						book.comments = b.comments;
						book.downloads = b.downloads;
					} catch (Exception e) {
					} finally {
						bookInfoLoaded = true;
						try {
							renderAnnotation();
							renderCover();
							display.flushGraphics();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
	@Override
	public int getWidth() {
		return display.getDisplayWidth();
	}
	@Override
	public int getHeight() {
		return display.getDisplayHeight();
	}
	@Override
	public void flushGraphics(int x, int y, int width, int height) {
		display.flushGraphics(x, y, width, height);
	}
	@Override
	public void keyPressed(int keyCode) throws Exception {
		// 4 is Android's back key code.
		if (keyCode == 4) {
			viewInfoBackEvent.execute();
		}
	}
	@Override
	public void click(int x, int y) throws Exception {
		// Runs every button under the pointer.
		for (Button b : buttons) {
			if (b.isUnderPointer(x, y)) {
				b.click();
			}
		}
	}
	@Override
	public void hold(int x, int y) {
	}
	public void keyReleased(int keyCode) {
	}
	@Override
	public void hideMessageBox() {
	}
	@Override
	public BaseDisplay getDisplay() {
		return null;
	}
	/**
	 * The row count is (n+1)/2 in integer division: 3 buttons with an icon size of 48 give 2 rows,
	 * so 2*58+10=126.
	 */
	public void addButton(Button b) {
		buttons.add(b);
		// buttons are laid out two per row in portrait mode, 10 px apart
		buttonAreaHeight = (buttons.size() + 1) / 2 * (DensityManager.getIconSize() + 10) + 10;
	}
}
