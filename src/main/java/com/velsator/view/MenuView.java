/*
 * Draws a full-screen menu on a BaseDisplay: a dark title header, an offscreen white bitmap of
 * menu items with a scrollbar, an optional footer of five tab buttons, and a message box on top.
 * nextMenu, previousMenu and newMenu swap menus with slide animations and push, pop or clear saved
 * scroll/selection state, while setMenu and updateMenu swap in place. Touch input goes first to an
 * open message box, then to footer buttons, then to the menu in header-relative coordinates. Drags
 * scroll the bitmap, and releases start a background thread that replays inertia or bounce steps,
 * sharing the canvas with the UI caller under synchronized(this). sizeChanged must run before any
 * menu is drawn, since it creates the bitmap and canvas that the drawing methods use.
 */
package com.velsator.view;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.text.TextPaint;

import com.velsator.FoliantActivity;
import com.velsator.R;
import com.velsator.managers.DensityManager;
import com.velsator.managers.I18N;
import com.velsator.managers.RotateManager;
import com.velsator.managers.SettingsManager;
import com.velsator.menu.Event;
import com.velsator.menu.Label;
import com.velsator.menu.Menu;
import com.velsator.menu.MenuItem;
import com.velsator.menu.set.AddBookMenu;
import com.velsator.menu.set.LibraryMenu;
import com.velsator.menu.set.OPDSCatalogMenu;
import com.velsator.menu.set.SettingsMenu;
import com.velsator.objects.Button;
import com.velsator.utils.Font;
import com.velsator.utils.MessageBox;
import com.velsator.utils.UI;
import com.velsator.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuView implements Viewable {
	/**
	 * Header strip height in pixels; the menu bitmap is drawn below it, so menu-local y equals
	 * screen y minus this.
	 */
	private int headerHeight = 0;
	private int footerHeight = 0;
	private BaseDisplay display;
	private boolean dragging = false;
	private Menu menu;
	private Bitmap menuImage;
	/**
	 * Index into inertionSteps of the next step the scroll thread applies; it counts down, and
	 * going below zero stops the thread.
	 */
	private int inertion = 0;
	/**
	 * Keeps the scroll thread's loop alive; cleared by size changes, a new press, or when the
	 * steps run out.
	 */
	private boolean move = false;
	/**
	 * Stack of scroll offset and selected index, pushed by nextMenu and popped by previousMenu so
	 * backing out restores the parent view.
	 */
	private List<MenuPosition> menuPositions = new ArrayList<MenuPosition>();
	private int[] inertionSteps;
	private Canvas c;
	/**
	 * While set, render and the drag/release handlers do nothing; pointerPressed still forwards to
	 * an open message box first.
	 */
	private boolean freez = false;
	/**
	 * Same buttons as allButtons; this list drives layout, drawing and toggling, while allButtons
	 * drives hit tests and press state.
	 */
	private List<Button> buttons = new ArrayList<Button>();
	/**
	 * Guards startScroll so only one scroll thread runs; later calls just install new steps that
	 * the live thread reads.
	 */
	private boolean running = false;
	private MessageBox messageBox;
	private TextPaint headerFont;
	private int selectedItem = -1;
	private List<Button> allButtons = new ArrayList<Button>();
	/**
	 * prevY and prevPrevY hold the last two pointer y values; release uses y minus prevPrevY as
	 * the fling speed.
	 */
	private int prevY;
	private int prevPrevY;
	private boolean uiInited;
	/**
	 * True during slide animations, so updateMenuItem skips partial redraws that would tear the
	 * animation.
	 */
	private boolean sliding = false;
	private boolean showFooter = false;
	/**
	 * Current footer top edge, animated between getHeight() and getHeight() - footerHeight.
	 */
	private int footerTop;

	public void addButton(Button b) {
		allButtons.add(b);
		buttons.add(b);
	}

	public void freez() {
		freez = true;
	}

	public void unfreez() {
		freez = false;
	}

	/**
	 * Clears every toggle first so only one footer tab is highlighted at a time.
	 */
	private void toggleMenuButton(Button b) {
		untaggleButtons();
		b.setToggled(true);
		renderFooter();
		display.flushGraphics();
	}

	private void untaggleButtons() {
		for (Button b : buttons) {
			b.setToggled(false);
		}
	}

	@Override
	public void sizeChanged() throws Exception {
		move = false;
		// For example a finger-tip size of 80 gives a 40 px header and a 32 px bold title font.
		headerHeight = DensityManager.getFingerTipSize() / 2;
		headerFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD, (int) (headerHeight * 0.8));
		headerFont.setColor(Color.WHITE);
		initUI();
		rebuildFooterButtons();
		if (showFooter) {
			footerTop = getHeight() - footerHeight;
		}
		display.fillRect(0, 0, getWidth(), getHeight(), Color.WHITE);
		createMenuImage(getWidth(), getHeight() - headerHeight);
		if (menu != null) {
			menu.setWidth(getWidth());
		}
		updateMenuImage();
		render();
		checkScroll();
		// The open box is shown again so it lays itself out for the new size.
		if (messageBoxOnScreen()) {
			showMessageBox(messageBox);
		}
	}

	/**
	 * With fitFooterButtons, spreads the buttons across the width from x = 2 with equal gaps; e.g.
	 * width 480 and 93 px buttons give space (480-465)/4 = 3 and lefts 2, 98, 194, 290, 386. The
	 * top set here is later replaced by renderFooter.
	 */
	private void rebuildFooterButtons() {
		if (Utils.fitFooterButtons() && buttons.size() > 0) {
			Button b = buttons.get(0);
			int space = (getWidth() - 5 * b.getWidth()) / 4;
			int x = 2;
			for (int i = 0; i < buttons.size(); i++) {
				b = buttons.get(i);
				b.top = getHeight() - b.getHeight() - 2;
				b.left = x;
				x += b.getWidth() + space;
			}
		}
		// Same size formula as initUI: for 480x800, (480-12)/5 = 93, so footerHeight is 101.
		int size = (Math.min(getWidth(), getHeight()) - 12) / 5;
		footerHeight = size + 8;
	}

	private void createMenuImage(int width, int height) {
		move = false;
		menuImage = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		c = new Canvas(menuImage);
	}

	/**
	 * Saves the current menu's scroll and selection on the stack, destroys it, and slides the new
	 * menu in from the right.
	 */
	public void nextMenu(Menu menu) throws Exception {
		hideMessageBox();
		menuPositions.add(new MenuPosition(this.menu.getScrollY(), selectedItem));
		if (this.menu != null) {
			this.menu.destroy();
		}
		this.menu = menu;
		selectedItem = -1;
		updateMenuImage();
		moveForward();
	}

	/**
	 * Carries the current scroll offset into the replacement so a refreshed list stays in place;
	 * selection and history are kept and nothing animates.
	 */
	public void updateMenu(Menu menu) throws Exception {
		menu.setScrollY(this.menu.getScrollY());
		if (this.menu != null) {
			this.menu.destroy();
		}
		this.menu = menu;
		updateMenuImage();
		render();
	}

	/**
	 * Replaces the menu without animation or history change and clears the selection; the new menu
	 * keeps its own scroll.
	 */
	public void setMenu(Menu menu) throws Exception {
		if (this.menu != null) {
			this.menu.destroy();
		}
		this.menu = menu;
		selectedItem = -1;
		updateMenuImage();
		render();
	}

	/**
	 * Pops the most recent saved position, restores its scroll and selected item on the given
	 * menu, then slides it in from the left.
	 */
	public void previousMenu(Menu menu) throws Exception {
		hideMessageBox();
		int scroll = 0;
		int selected = 0;
		if (menuPositions.size() - 1 >= 0) {
			scroll = menuPositions.get(menuPositions.size() - 1).position;
			selected = menuPositions.get(menuPositions.size() - 1).selected;
			menuPositions.remove(menuPositions.size() - 1);
		}
		if (this.menu != null) {
			this.menu.destroy();
		}
		this.menu = menu;
		selectedItem = selected;
		this.menu.setScrollY(scroll);
		if (selectedItem >= 0) {
			menu.getMenuItem(selectedItem).setSelected(true);
		}
		updateMenuImage();
		moveBackward();
	}

	/**
	 * Root switch used by the footer tabs: the back history is cleared and the new menu slides up
	 * from below.
	 */
	public void newMenu(Menu menu) throws Exception {
		hideMessageBox();
		menuPositions.clear();
		if (this.menu != null) {
			this.menu.destroy();
		}
		this.menu = menu;
		selectedItem = -1;
		updateMenuImage();
		moveUpward();
	}

	/**
	 * Steps from getFastScrollSteps are applied from the last index down to 1, so shift falls from
	 * the full width and menu and header slide left; the footer is drawn unshifted and stays put.
	 * These loops sleep on the calling thread.
	 */
	private void moveForward() throws Exception {
		sliding = true;
		int[] steps = Utils.getFastScrollSteps(getWidth());
		int shift = getWidth();
		int animSpeed = SettingsManager.instance.getSettings().animationSpeed;
		for (int i = steps.length - 1; i > 0; i--) {
			shift -= steps[i];
			renderMenu(shift, headerHeight);
			renderHeader(shift, 0);
			renderFooter();
			flushGraphics(0, 0, getWidth(), getHeight());
			try {
				Thread.sleep(animSpeed);
			} catch (InterruptedException e) {
				// silent
			}
		}
		sliding = false;
		render();
	}

	/**
	 * Same stepping as moveForward but vertical: shift starts at the bitmap height, so menu and
	 * header rise from below.
	 */
	private void moveUpward() throws Exception {
		sliding = true;
		int[] steps = Utils.getFastScrollSteps(menuImage.getHeight());
		int shift = menuImage.getHeight();
		int animSpeed = SettingsManager.instance.getSettings().animationSpeed;
		for (int i = steps.length - 1; i > 0; i--) {
			shift -= steps[i];
			renderMenu(0, headerHeight + shift);
			renderHeader(0, shift);
			renderFooter();
			flushGraphics(0, 0, getWidth(), getHeight());
			try {
				Thread.sleep(animSpeed);
			} catch (InterruptedException e) {
				// silent
			}
		}
		sliding = false;
		render();
	}

	/**
	 * x = shift - width starts one screen to the left and moves right toward 0, the mirror of
	 * moveForward.
	 */
	private void moveBackward() throws Exception {
		sliding = true;
		int[] steps = Utils.getFastScrollSteps(getWidth());
		int shift = 0;
		int animSpeed = SettingsManager.instance.getSettings().animationSpeed;
		for (int i = steps.length - 1; i > 0; i--) {
			shift += steps[i];
			renderMenu(shift - getWidth(), headerHeight);
			renderHeader(shift - getWidth(), 0);
			renderFooter();
			flushGraphics(0, 0, getWidth(), getHeight());
			try {
				Thread.sleep(animSpeed);
			} catch (InterruptedException e) {
				// silent
			}
		}
		sliding = false;
		render();
	}

	/**
	 * Redraws one item only when no message box covers the view and no slide is running, then
	 * flushes just that item's band.
	 */
	public void updateMenuItem(MenuItem item) throws Exception {
		if (messageBoxOnScreen() || sliding) {
			return;
		}
		synchronized (this) {
			// Skips items not in the current menu or lying wholly outside the bitmap.
			if (menu.contains(item) && item.getY() + item.getHeight() > 0
					&& item.getY() < menuImage.getHeight()) {
				item.render(c);
				renderMenu(0, headerHeight);
				if (showFooter) {
					if (item.getY() + menu.getHeight() >= getHeight() - footerHeight) {
						renderFooter();
					}
				}
				if (item.getY() <= headerHeight) {
					renderHeader(0, 0);
				}
				flushGraphics(0, item.getY() + headerHeight, getWidth(), item.getHeight());
			}
		}
	}

	/**
	 * Full repaint of the bitmap: clear to white, paint base elements, then only items overlapping
	 * the bitmap.
	 */
	private void updateMenuImage() throws Exception {
		synchronized (this) {
			c.drawColor(Color.WHITE);
			if (menu == null) {
				return;
			}
			if (menu.getMenuItemsSize() > 0) {
				renderMenuBaseElements(c);
				for (int i = 0; i < menu.getMenuItemsSize(); i++) {
					MenuItem item = menu.getMenuItem(i);
					if (item.getY() + item.getHeight() > 0 && item.getY() < menuImage.getHeight()) {
						item.render(c);
					}
				}
			} else {
				String text = menu.getNoItemsText();
				if (text == null) {
					return;
				}
				TextPaint font = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_ITALIC, 20);
				font.setColor(0xFF555555);
				// Centres the no-items text; e.g. height 800, footer 101, header 40, size 20 gives
				// baseline (800-101-40-20)/2 + 20 = 339.5.
				float textLeft = (getWidth() - font.measureText(text)) / 2;
				float textTop = (getHeight() - footerHeight - headerHeight - font.getTextSize()) / 2
						+ font.getTextSize();
				c.drawText(text, textLeft, textTop, font);
			}
		}
	}

	@Override
	public void render() throws Exception {
		render(0, 0, getWidth(), getHeight());
	}

	/**
	 * Layer order matters: menu, footer over it, header, then the message box last so it stays on
	 * top; the whole frame is drawn but only the given rectangle is flushed.
	 */
	public void render(int x, int y, int width, int height) throws Exception {
		if (freez) {
			return;
		}
		renderMenu(0, headerHeight);
		renderFooter();
		renderHeader(0, 0);
		renderMessageBox();
		display.flushGraphics(x, y, width, height);
	}

	private void renderMessageBox() throws Exception {
		if (messageBox != null) {
			messageBox.render(display);
		}
	}

	/**
	 * Scroll thumb is proportional: bitmap 760 and menu 1520 give trough 380 and ratio 0.5, so
	 * scrollY -400 puts the thumb at 200. Negative scrollY means scrolled down; the clamps keep
	 * the thumb inside the bitmap during overscroll.
	 */
	private void renderMenu(int xShift, int yShift) {
		if (menu == null || menuImage == null) {
			return;
		}
		display.drawImage(menuImage, xShift, yShift);
		display.drawImage(UI.getImage("shadow", getWidth()), xShift, yShift);
		if (menu.getHeight() > menuImage.getHeight()) {
			int troughHeight = menuImage.getHeight() * menuImage.getHeight() / menu.getHeight();
			double scrollRatio = menuImage.getHeight()
					/ ((double) menu.getHeight() + 0);
			int top = (int) (menu.getScrollY() == 0 ? 0 : -menu.getScrollY() * scrollRatio);
			if (top < 0) {
				top = 0;
			}
			if (top + troughHeight > menuImage.getHeight()) {
				top = menuImage.getHeight() - troughHeight;
			}
			display.drawImage(UI.getImage("scroll_top"), getWidth() - 4, yShift + top);
			display.drawImage(UI.getImageHeight("scroll_body", troughHeight - 2), getWidth() - 5, yShift + top + 1);
			display.drawImage(UI.getImage("scroll_top"), getWidth() - 4, yShift + top + troughHeight - 1);
		}
	}

	private void renderHeader(int xShift, int yShift) {
		// The header background is always filled, so slide frames overwrite the previous frame
		// even when there is no title.
		display.fillRect(xShift, yShift, getWidth(), headerHeight, 0xFF333333);
		if (menu == null || "".equals(menu.getTitle()) || menu.getTitle() == null) {
			return;
		}
		String title = Utils.cutText(menu.getTitle(), headerFont, getWidth() - 10);
		display.drawString(title, 10 + xShift, (int) (yShift + (headerHeight - headerFont.getTextSize())
				/ 2), headerFont);
	}

	/**
	 * The six lines form a light-to-dark bevel at the footer edge; each button's top is forced to
	 * footerTop + 4 so buttons follow the animated footer.
	 */
	private void renderFooter() {
		if (!showFooter) {
			return;
		}

		display.fillRect(0, footerTop, getWidth(), footerHeight, 0xFF333333);
		display.drawLine(0, footerTop, getWidth(), footerTop, 0xFFA1A1A1);
		display.drawLine(0, footerTop + 1, getWidth(), footerTop + 1, 0xFF9C9C9C);
		display.drawLine(0, footerTop + 2, getWidth(), footerTop + 2, 0xFF8C8C8C);
		display.drawLine(0, footerTop + 3, getWidth(), footerTop + 3, 0xFF707070);
		display.drawLine(0, footerTop + 4, getWidth(), footerTop + 4, 0xFF515151);
		display.drawLine(0, footerTop + 5, getWidth(), footerTop + 5, 0xFF3A3A3A);

		for (int i = 0; i < buttons.size(); i++) {
			Button b = buttons.get(i);
			b.top = footerTop + 4;
			b.render(display);
		}
	}

	@Override
	public void pointerPressed(int x, int y) throws Exception {
		prevY = y;
		move = false;
		if (messageBox != null) {
			messageBox.pointerPressed(display, x, y);
			return;
		}
		if (freez) {
			return;
		}
		Button b = getButtonUnderPointer(x, y);
		if (b != null) {
			b.press();
			render();
			flushGraphics(b.left, b.top, b.getWidth(), b.getHeight());
		} else {
			// The menu gets header-relative y, and the bitmap is rebuilt to show the pressed item.
			menu.pointerPressed(x, y - headerHeight);
			updateMenuImage();
			if (menu.getSelectedItem() != null) {
				renderMenu(0, headerHeight);
				renderFooter();
				flushGraphics(0, menu.getSelectedItem().getY() + headerHeight, getWidth(), menu.getSelectedItem().getHeight());
			} else {
				render();
			}
		}
	}

	private boolean messageBoxOnScreen() {
		return messageBox != null;
	}

	/**
	 * Hit test only while the footer is shown; edges are inclusive.
	 */
	private Button getButtonUnderPointer(int x, int y) {
		if (!showFooter) {
			return null;
		}
		for (Button b : allButtons) {
			if (x >= b.left && y >= b.top && x <= b.left + b.getWidth() && y <= b.top + b.getHeight()) {
				return b;
			}
		}
		return null;
	}

	@Override
	public void pointerDragged(int x, int y) throws Exception {
		if (freez) {
			return;
		}
		if (messageBox != null) {
			messageBox.pointerDragged(display, x, y);
			return;
		}
		for (Button b : allButtons) {
			if (b.isPressed()) {
				return;
			}
		}
		if (!dragging) {
			MenuItem item = menu.getSelectedItem();
			if (item != null) {
				menu.deselectAll();
				item.render(c);
				renderMenu(0, headerHeight);
			}
			dragging = true;
		}
		// Scrolls by the change since the last event, then shifts the history so release can
		// measure speed across two events.
		scrollMenu(y - prevY);
		prevPrevY = prevY;
		prevY = y;
	}

	@Override
	public void pointerReleased(int x, int y) throws Exception {
		if (freez) {
			return;
		}
		if (messageBox != null) {
			messageBox.pointerReleased(display, x, y);
			return;
		}
		for (Button b : allButtons) {
			if (b.isPressed()) {
				b.release();
			}
		}
		menu.deselectAll();
		if (dragging) {
			dragging = false;
			startInertionScroll(y - prevPrevY);
			checkScroll();
		} else {
			updateMenuImage();
			render();
		}
	}

	@Override
	public void click(int x, int y) throws Exception {
		if (messageBox != null) {
			messageBox.click(display, x, y);
			return;
		}
		for (Button b : allButtons) {
			if (b.isPressed()) {
				b.release();
				b.click();
				render();
				return;
			}
		}
		menuClick(x, y - headerHeight);
	}

	/**
	 * The inner synchronized block re-enters the same monitor. Items near the screen are
	 * re-rendered, then base elements paint white outside the item range to erase stale pixels,
	 * and the whole display is flushed.
	 */
	private void scrollMenu(int dy) throws Exception {
		synchronized (this) {
			if (menu.getMenuItemsSize() == 0) {
				return;
			}
			synchronized (this) {
				menu.setScrollY(menu.getScrollY() + dy);
				for (int i = 0; i < menu.getMenuItemsSize(); i++) {
					MenuItem item = menu.getMenuItem(i);
					if (item.getY() > getHeight() || item.getY() + item.getHeight() < 0) {
						continue;
					}
					item.render(c);
				}
				renderMenuBaseElements(c);
				renderMenu(0, headerHeight);
				renderFooter();
				display.flushGraphics();
			}
		}
	}

	/**
	 * Bounces the list back when it overscrolls. A gap below the last item (above the footer when
	 * shown) gives positive steps that pull content down, e.g. bitmap 760 with last bottom 700
	 * gives steps for 62 px. Positive scrollY or an offset short list gives steps for -scrollY
	 * back to 0. Each call replaces the previous steps, so the last matching case wins.
	 */
	private void checkScroll() {
		if (menu == null) {
			return;
		}
		if (menu.getMenuItemsSize() == 0) {
			return;
		}
		if (menu.getHeight() >= menuImage.getHeight() || menu.getScrollY() != 0) {
			MenuItem item = menu.getMenuItem(menu.getMenuItemsSize() - 1);
			if (item.getY() + item.getHeight() + (showFooter ? footerHeight : 0) < menuImage.getHeight()) {
				int height = menuImage.getHeight();
				startOverScroll(Utils.getFastScrollSteps(height
						- (item.getY() + item.getHeight())
						- (showFooter ? footerHeight : 0)
						+ 2));
			}
			if (menu.getScrollY() > 0) {
				startOverScroll(Utils.getFastScrollSteps(-menu.getScrollY()));
			}
			if (menuImage.getHeight() > menu.getHeight() && menu.getScrollY() < 0) {
				startOverScroll(Utils.getFastScrollSteps(-menu.getScrollY()));
			}
		}
	}

	/**
	 * Fills white above the first item and below the last, then draws a grey separator one pixel
	 * above the first item.
	 */
	private void renderMenuBaseElements(Canvas g) {
		if (menu.getMenuItemsSize() > 0) {
			int top = menu.getMenuItem(0).getY();
			int bottom = menu.getMenuItem(menu.getMenuItemsSize() - 1).getY()
					+ menu.getMenuItem(menu.getMenuItemsSize() - 1).getHeight();
			Paint p = new Paint();
			p.setColor(0xFFFFFFFF);
			p.setStyle(Style.FILL);
			if (top > 0) {
				g.drawRect(0, 0, getWidth(), top, p);
			}
			if (bottom < menuImage.getHeight()) {
				g.drawRect(0, bottom,
						getWidth(), bottom + menuImage.getHeight(), p);
			}
			p.setColor(0xFF999999);
			p.setStyle(Style.STROKE);
			g.drawLine(0, top - 1, getWidth(), top - 1, p);
		}
	}

	private void menuClick(int x, int y) throws Exception {
		menu.click(x, y);
	}

	/**
	 * Back closes an open message box first; otherwise it runs the menu's back event, or asks to
	 * exit when the menu has none.
	 */
	public void back() throws Exception {
		if (messageBoxOnScreen()) {
			hideMessageBox();
			render();
			return;
		}
		if (menu.getBackEvent() == null) {
			exitApp();
		} else {
			menu.getBackEvent().execute();
		}
	}

	/**
	 * The Yes button closes the app through the activity's static display; the second button gets
	 * only its label.
	 */
	private void exitApp() throws Exception {
		MessageBox box = new MessageBox(this);
		box.setTitle(I18N.get(R.string.exitApplication));
		box.setText(I18N.get(R.string.exitAppMessage));
		box.setButtonText1(I18N.get(R.string.yes));
		box.setButtonClick1(new Event() {
			@Override
			public void execute() throws Exception {
				FoliantActivity.baseDisplay.closeApp();
			}
		});
		box.setButtonText2(I18N.get(R.string.no));
		showMessageBox(box);
	}

	/**
	 * Speeds under 5 px are ignored and larger ones are capped at 35. Steps are sign*i, and
	 * inertion ends at the last index, so the thread applies a decelerating run; e.g. y = -12
	 * gives -11, -10, ... 0, moving 66 px in total.
	 */
	private void startInertionScroll(int y) {
		if (Math.abs(y) < 5) {
			return;
		}
		if (Math.abs(y) > 35) {
			y = (y / Math.abs(y)) * 35;
		}
		inertionSteps = new int[Math.abs(y)];
		for (int i = 0; i < Math.abs(y); i++) {
			inertionSteps[i] = y / Math.abs(y) * i;
			inertion = i;
		}
		startScroll();
	}

	/**
	 * Starts from the last index, so bounce steps are replayed end to start like the slide loops.
	 */
	private void startOverScroll(int[] steps) {
		inertionSteps = steps;
		inertion = steps.length - 1;
		startScroll();
	}

	/**
	 * The thread reads menu, inertion and inertionSteps on every pass, so arrays installed later
	 * take effect live; the clamp covers a shorter array swapped in mid-run. Because checkScroll
	 * runs before the stop test, a bounce installed on the last inertia step resets inertion and
	 * keeps the same thread going. Exceptions are swallowed so one failed step does not end the
	 * loop.
	 */
	private void startScroll() {
		if (running) {
			return;
		}
		running = true;
		move = true;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				int animSpeed = 1;
				try {
					animSpeed = SettingsManager.instance.getSettings().animationSpeed;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				while (move) {
					try {
						if (menu != null) {
							if (inertion >= inertionSteps.length) {
								inertion = inertionSteps.length - 1;
							}
							scrollMenu(inertionSteps[inertion]);
							inertion--;
							checkScroll();
						}
						if (inertion < 0) {
							move = false;
						}
						Thread.sleep(animSpeed);
					} catch (Exception e) {
						// ignore
					}
				}
				running = false;
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * One saved level of menuPositions: scroll offset and selected item index.
	 */
	class MenuPosition {
		public int position;
		public int selected;

		public MenuPosition(int position, int selected) {
			this.position = position;
			this.selected = selected;
		}
	}

	/**
	 * Any current box is dropped first; the new box is shown on the display before it becomes
	 * active and receives input.
	 */
	public void showMessageBox(MessageBox box) throws Exception {
		hideMessageBox();
		box.show(display);
		messageBox = box;
		render();
	}

	@Override
	public void hideMessageBox() throws Exception {
		messageBox = null;
		render();
	}

	@Override
	public void setBaseDispaly(BaseDisplay display) {
		this.display = display;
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

	/**
	 * getWidth, getHeight and drawing all read display, so the view needs setBaseDispaly again
	 * before further use.
	 */
	@Override
	public void hide() {
		display = null;
	}

	@Override
	public void show() throws Exception {
		RotateManager.rotate(0);
		RotateManager.rotate(SettingsManager.instance.getSettings().rotateMenu);
	}

	/**
	 * Runs once; buttons use the same size as footerHeight. The five buttons are library, add
	 * book, online catalogs, settings and exit, with library toggled at start. Each tab ignores
	 * clicks while already toggled or while the footer is hidden, otherwise highlights itself and
	 * opens its menu through newMenu, which clears back history. Exit never toggles.
	 */
	private void initUI() {
		if (uiInited) {
			return;
		}
		int size = (Math.min(getWidth(), getHeight()) - 12) / 5;

		final Button button1 = new Button(size, size);
		button1.setImage(UI.getImage(R.drawable.library));
		button1.setFlat(true);
		button1.setToggled(true);
		button1.onClick = new Event() {
			@Override
			public void execute() throws Exception {
				if (button1.isToggled()) {
					return;
				}
				if (showFooter) {
					toggleMenuButton(button1);
					LibraryMenu m = new LibraryMenu();
					newMenu(m.getLibraryMenu(MenuView.this, null));
				}
			}
		};

		final Button button2 = new Button(size, size);
		button2.setImage(UI.getImage(R.drawable.book));
		button2.secondImage = UI.getImage(R.drawable.plus);
		button2.setFlat(true);
		button2.onClick = new Event() {
			@Override
			public void execute() throws Exception {
				if (button2.isToggled()) {
					return;
				}
				if (showFooter) {
					toggleMenuButton(button2);
					AddBookMenu m = new AddBookMenu();
					newMenu(m.getAddFilesMenu(MenuView.this, null));
				}
			}
		};

		final Button button3 = new Button(size, size);
		button3.setImage(UI.getImage(R.drawable.online));
		button3.setFlat(true);
		button3.onClick = new Event() {
			@Override
			public void execute() throws Exception {
				if (button3.isToggled()) {
					return;
				}
				if (showFooter) {
					toggleMenuButton(button3);
					OPDSCatalogMenu m = new OPDSCatalogMenu();
					newMenu(m.getOnlineLibrariesMenu(MenuView.this, null));
				}
			}
		};

		final Button button4 = new Button(size, size);
		button4.setImage(UI.getImage(R.drawable.gear));
		button4.setFlat(true);
		button4.onClick = new Event() {
			@Override
			public void execute() throws Exception {
				if (button4.isToggled()) {
					return;
				}
				if (showFooter) {
					toggleMenuButton(button4);
					SettingsMenu sm = new SettingsMenu();
					newMenu(sm.getSettingsMenu(MenuView.this, null));
				}
			}
		};

		final Button button5 = new Button(size, size);
		button5.setImage(UI.getImage(R.drawable.exit));
		button5.setFlat(true);
		button5.onClick = new Event() {
			@Override
			public void execute() throws Exception {
				if (showFooter) {
					exitApp();
				}
			}
		};

		addButton(button1);
		addButton(button2);
		addButton(button3);
		addButton(button4);
		addButton(button5);

		uiInited = true;
	}

	@Override
	public void hold(int x, int y) throws Exception {
		if (messageBoxOnScreen()) {
			return;
		}
		MenuItem item = menu.getSelectedItem();
		if (item instanceof Label) {
			Label l = (Label) item;
			if (l.getHoldMessage() != null) {
				MessageBox box = new MessageBox(this);
				box.setTitle(l.getText());
				box.setText(l.getHoldMessage());
				box.setButtonText1("OK");
				showMessageBox(box);
			} else if (l.isTextNotFullyVisible()) {
				MessageBox box = new MessageBox(this);
				box.setTitle(l.getText());
				box.setText(l.getText() + (l.getComment() == null ? "" : "\n\n" + l.getComment()));
				box.setButtonText1("OK");
				showMessageBox(box);
			}
		}
	}

	@Override
	public BaseDisplay getDisplay() {
		return display;
	}

	@Override
	public void keyPressed(int key) throws Exception {
		// Android key codes: 4 is Back and 82 is Menu, which toggles the footer.
		if (key == 4) {
			back();
		} else if (key == 82) {
			if (!showFooter) {
				showFooter();
			} else {
				hideFooter();
			}
			render();
		}
	}

	/**
	 * The flag is set first so renderFooter draws during the slide; only every third step is drawn
	 * to limit frames, and checkScroll runs after because the footer now covers the list bottom.
	 */
	private void showFooter() throws Exception {
		showFooter = true;
		int[] steps = Utils.getFastScrollSteps(footerHeight);
		int animSpeed = SettingsManager.instance.getSettings().animationSpeed;
		footerTop = getHeight();
		for (int i = steps.length - 1; i > 0; i--) {
			footerTop -= steps[i];
			if (i % 3 == 0) {
				renderFooter();
				flushGraphics(0, getHeight() - footerHeight, getWidth(), footerHeight);
				try {
					Thread.sleep(animSpeed);
				} catch (InterruptedException e) {
					// silent
				}
			}
		}
		render();
		checkScroll();
	}

	/**
	 * The bitmap is redrawn each frame to erase where the footer was; the flag is cleared only
	 * after the animation, since renderFooter draws nothing while it is false.
	 */
	private void hideFooter() throws Exception {
		footerTop = getHeight() - footerHeight;
		int[] steps = Utils.getFastScrollSteps(footerHeight);
		int animSpeed = SettingsManager.instance.getSettings().animationSpeed;
		for (int i = steps.length - 1; i > 0; i--) {
			footerTop += steps[i];
			if (i % 3 == 0) {
				display.drawImage(menuImage, 0, headerHeight);
				renderFooter();
				flushGraphics(0, getHeight() - footerHeight, getWidth(), footerHeight);
				try {
					Thread.sleep(animSpeed);
				} catch (InterruptedException e) {
					// silent
				}
			}
		}
		showFooter = false;
		render();
		checkScroll();
	}

	/**
	 * Clears only the first selected item found and does not redraw.
	 */
	public void deselectMenuItem() {
		for (int i = 0; i < menu.getMenuItemsSize(); i++) {
			if (menu.getMenuItem(i).isSelected()) {
				menu.getMenuItem(i).setSelected(false);
				break;
			}
		}
	}
}
