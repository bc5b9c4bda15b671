/*
 * Runs a scrolling list screen: the rows of a RowGroup are painted into an off-screen page bitmap,
 * which is copied onto the attached PageView below a title bar, with an optional sliding bar of
 * five icon buttons and an optional MessageBubble popup on top. attach must come first and
 * onSizeChanged before the page is drawn, since it builds the page bitmap, the buttons and the
 * sizes the other methods read. Drags move the list directly, while flings and bounce-back hand
 * per-step offsets to an AutoScrollRunnable thread. openGroup, returnToGroup and newGroup swap
 * groups with a blocking slide animation and keep a history of scroll positions.
 */
package com.velsator.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.KeyEvent;

import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.config.Fonts;
import com.velsator.config.GraphicsUtils;
import com.velsator.config.MessageBubble;
import com.velsator.epub.EpubException;
import com.velsator.events.LabeledItemView;
import com.velsator.events.ListRow;
import com.velsator.events.RowGroup;
import com.velsator.library.BrightnessController;
import com.velsator.library.DisplayScale;
import com.velsator.library.SettingsHolder;
import com.velsator.library.StringFormatter;
import com.velsator.model.Button;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public final class ReaderView implements PageSurface {
    /**
     * The attached PageView; most methods draw onto it or read its logical size, so attach must
     * run first and detach leaves it null.
     */
    PageView surface;
    /**
     * Group currently shown; touch callbacks and several drawing methods use it without a null
     * check, so one must be set before touch input arrives.
     */
    RowGroup group;
    /**
     * Stack of ScrollPosition entries: openGroup pushes, returnToGroup pops the newest, newGroup
     * clears.
     */
    private List history;
    /**
     * Row index saved into history with the offset; -1 means no row is to be reselected.
     */
    private int selectedIndex;
    /**
     * Touch y before the latest drag move; onRelease measures the fling from it.
     */
    private int dragStartY;
    /**
     * Offsets for the scroll thread, one per step; startScroll and onRelease leave animStep at the
     * last entry.
     */
    int[] scrollSteps;
    /**
     * Touch y of the last press or drag move; each drag scrolls by the difference from it.
     */
    private int lastTouchY;
    /**
     * Set by the first drag move after a press; onRelease then takes the fling path instead of the
     * tap path, and clears it.
     */
    private boolean pageTurnPending;
    /**
     * Height of the menu bar: one button size plus 8 px; clampScroll keeps the last row above it
     * while the menu is open.
     */
    private int menuHeight;
    int animStep;
    /**
     * Cleared by onPress, onSizeChanged and nextPage; set together with scrolling by
     * startAnimation.
     */
    boolean animating;
    /**
     * Top edge of the menu bar in screen coordinates; set to screen height minus menuHeight by
     * onSizeChanged and when closing starts, and moved per step by onKeyDown.
     */
    private int menuTop;
    /**
     * Height of the title bar; the page bitmap is drawn just below it, so page y plus this value
     * gives screen y.
     */
    private int titleBarHeight;
    private MessageBubble popup;
    private TextPaint titlePaint;
    /**
     * Menu buttons in left-to-right order; drawMenu and selectMenuButton walk this list.
     */
    List items;
    /**
     * True while a scroll thread is running, so startAnimation does not start another.
     */
    boolean scrolling;
    /**
     * Set once the five menu buttons exist, so later size changes only reposition them.
     */
    private boolean initialized;
    private boolean locked;
    /**
     * Off-screen copy of the list area, surface width by surface height minus title bar; replaced
     * on every size change.
     */
    private Bitmap pageBitmap;
    private Canvas pageCanvas;
    private boolean busy;
    /**
     * Whether the menu bar is shown; drawMenu paints nothing and onPress matches no button while
     * it is false.
     */
    boolean menuOpen;
    /**
     * Same buttons as items, used for the press, drag, release and click hit tests.
     */
    private List hitItems;

    public ReaderView() {
        titleBarHeight = 0;
        menuHeight = 0;
        animStep = 0;
        animating = false;
        history = new ArrayList();
        locked = false;
        items = new ArrayList();
        scrolling = false;
        selectedIndex = -1;
        hitItems = new ArrayList();
        busy = false;
        menuOpen = false;
        pageTurnPending = false;
    }

    /**
     * Paints white over the page above the first row and below the last row, then a grey line just
     * above the first row; with no rows it draws nothing.
     */
    private void drawPageFrame(Canvas canvas) {
        if (group.getRowCount() > 0) {
            int topY   = group.getRow(0).getTop();
            ListRow lastRow = group.getRow(group.getRowCount() - 1);
            // getBottom is added to getTop here, so it serves as the row's height; the same sum is
            // used as a row's lower edge throughout this class.
            int bottomY = lastRow.getTop() + lastRow.getBottom();
            Paint paint = new Paint();
            // -1 is opaque white in Android's ARGB ints; the other negative colour constants in
            // this class are ARGB values in the same form.
            paint.setColor(-1);
            paint.setStyle(Paint.Style.FILL);
            if (topY > 0) {
                canvas.drawRect(0.0f, 0.0f, (float) surface.getLogicalWidth(), (float) topY, paint);
            }
            if (bottomY < pageBitmap.getHeight()) {
                canvas.drawRect(0.0f, (float) bottomY, (float) surface.getLogicalWidth(), (float) (pageBitmap.getHeight() + bottomY), paint);
            }
            paint.setColor(-6710887);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(0.0f, (float) (topY - 1), (float) surface.getLogicalWidth(), (float) (topY - 1), paint);
        }
    }

    // Untoggles every menu button, toggles the given one and repaints the menu.
    static void selectMenuButton(ReaderView view, Button selected) {
        for (Object item : view.items) {
            ((Button) item).setToggled(false);
        }
        selected.setToggled(true);
        view.drawMenu();
        view.surface.redraw();
    }

    /**
     * Keeps items and hitItems in step: each button goes into both, in the same order.
     */
    private void addItem(Button button) {
        hitItems.add(button);
        items.add(button);
    }

    /**
     * Hands new step offsets to the scroll thread with animStep at the last index. If a thread is
     * already running, startAnimation starts none, but the fields are still replaced.
     */
    private void startScroll(int[] steps) {
        scrollSteps = steps;
        animStep = steps.length - 1;
        startAnimation();
    }

    /**
     * Moves the list by delta and repaints the rows that overlap the visible height straight over
     * the old page, without clearing it first, then the frame, page copy, menu and screen. With no
     * rows nothing moves.
     */
    private void scrollBy(int delta) {
        // Drawing into pageCanvas is synchronized on this object here, in redrawPage and in
        // drawItem, so the scroll thread and touch or loading callbacks don't paint it at the same
        // time.
        synchronized (this) {
            if (group.getRowCount() == 0) {
                return;
            }
            synchronized (this) {
                group.setOffset(group.getOffset() + delta);
                for (int i = 0; i < group.getRowCount(); i++) {
                    ListRow row = group.getRow(i);
                    if (row.getTop() <= surface.getLogicalHeight() && row.getTop() + row.getBottom() >= 0) {
                        row.onDraw(pageCanvas);
                    }
                }
                drawPageFrame(pageCanvas);
                drawPage(0, titleBarHeight);
                drawMenu();
                surface.redraw();
            }
        }
    }

    // Lets the helper classes of this package scroll the page.
    static void scrollView(ReaderView view, int delta) {
        view.scrollBy(delta);
    }

    /**
     * Copies the page bitmap to the screen at (x, y), lays the stretched shadow image over its
     * top, and adds a scroll thumb at the right edge when the rows are taller than the page.
     */
    private void drawPage(int x, int y) {
        if (group != null && pageBitmap != null) {
            surface.drawBitmap(pageBitmap, x, y);
            surface.drawBitmap(BitmapLoader.loadStretched("shadow", surface.getLogicalWidth()), x, y);
            if (group.getTotalHeight() > pageBitmap.getHeight()) {
                // Thumb height is page height squared over total height, e.g. 600 * 600 / 1800 =
                // 200 px for content three pages tall.
                int thumbHeight = (pageBitmap.getHeight() * pageBitmap.getHeight()) / group.getTotalHeight();
                // Thumb position scales the negated offset by page over total height, so an offset
                // of -900 gives 900 * 600 / 1800 = 300; it is then clamped to 0 .. page height
                // minus thumb height.
                int thumbY = (int) (group.getOffset() == 0 ? 0.0d : -group.getOffset() * (((double) pageBitmap.getHeight()) / (((double) group.getTotalHeight()) + 0.0d)));
                if (thumbY < 0) {
                    thumbY = 0;
                }
                if (thumbY + thumbHeight > pageBitmap.getHeight()) {
                    thumbY = pageBitmap.getHeight() - thumbHeight;
                }
                // The thumb is a top cap, a body stretched to thumbHeight - 2 and the same cap
                // image at its end, pinned to the screen's right edge whatever x is.
                surface.drawBitmap(BitmapLoader.load("scroll_top"), surface.getLogicalWidth() - 4, y + thumbY);
                surface.drawBitmap(BitmapLoader.loadNamedSized("scroll_body", thumbHeight - 2), surface.getLogicalWidth() - 5, (y + thumbY) + 1);
                surface.drawBitmap(BitmapLoader.load("scroll_top"), surface.getLogicalWidth() - 4, (y + thumbY) + thumbHeight - 1);
            }
        }
    }

    /**
     * Fills the title bar at (x, y) in a dark colour and writes the group's title, ellipsized to
     * the width less 10 px, 10 px from the left; a null or empty title leaves just the bar.
     */
    private void drawTitleBar(int x, int y) {
        surface.drawColorRect(x, y, surface.getLogicalWidth(), titleBarHeight, -13421773);
        if (group != null && !"".equals(group.getTitle()) && group.getTitle() != null) {
            String title = GraphicsUtils.ellipsize(group.getTitle(), titlePaint, surface.getLogicalWidth() - 10);
            // Vertical position is y plus half of the space the text size leaves in the bar, e.g.
            // bar 40 with text 32 gives y + 4.
            surface.drawText(title, x + 10, (int) ((y + ((((float) titleBarHeight) - titlePaint.getTextSize()) / 2.0f)) + 0.0f), titlePaint);
        }
    }

    /**
     * Rebuilds the whole page bitmap from white. An empty group shows its subtitle instead, centred
     * in the space left between title bar and menu.
     */
    private void redrawPage() {
        synchronized (this) {
            pageCanvas.drawColor(-1);
            if (group != null) {
                if (group.getRowCount() > 0) {
                    drawPageFrame(pageCanvas);
                    for (int i = 0; i < group.getRowCount(); i++) {
                        ListRow row = group.getRow(i);
                        // Only rows overlapping the bitmap's height are drawn; the return skips
                        // the subtitle that empty groups show.
                        if (row.getTop() + row.getBottom() > 0 && row.getTop() < pageBitmap.getHeight()) {
                            row.onDraw(pageCanvas);
                        }
                    }
                    return;
                }
                String message = group.getSubtitle();
                if (message != null) {
                    TextPaint paint = GraphicsUtils.createPaint(Fonts.defaultTypeface, Fonts.styleItalic, 20);
                    paint.setColor(-11184811);
                    // Coordinates are page space: x centres the text, and the baseline is half of
                    // (screen height - menu - title bar - text size) plus the text size, e.g. (800
                    // - 100 - 40 - 20) / 2 + 20 = 340.
                    pageCanvas.drawText(message, (((float) surface.getLogicalWidth()) - paint.measureText(message)) / 2.0f, (((((float) surface.getLogicalHeight()) - ((float) menuHeight)) - ((float) titleBarHeight)) - paint.getTextSize()) / 2.0f + paint.getTextSize(), paint);
                }
            }
        }
    }

    /**
     * Paints the bar directly onto the screen, not into the page bitmap, so it must be repainted
     * after every page copy; six 1 px lines of shifting colour form its top edge.
     */
    final void drawMenu() {
        if (menuOpen) {
            surface.drawColorRect(0, menuTop, surface.getLogicalWidth(), menuHeight, -13421773);
            surface.drawLine(0, menuTop, surface.getLogicalWidth(), menuTop, -6184543);
            surface.drawLine(0, menuTop + 1, surface.getLogicalWidth(), menuTop + 1, -6513508);
            surface.drawLine(0, menuTop + 2, surface.getLogicalWidth(), menuTop + 2, -7566196);
            surface.drawLine(0, menuTop + 3, surface.getLogicalWidth(), menuTop + 3, -9408400);
            surface.drawLine(0, menuTop + 4, surface.getLogicalWidth(), menuTop + 4, -11447983);
            surface.drawLine(0, menuTop + 5, surface.getLogicalWidth(), menuTop + 5, -12961222);
            for (int i = 0; i < items.size(); i++) {
                Button button = (Button) items.get(i);
                // Each button's top moves with the bar, overriding the resting position from
                // onSizeChanged; onPress hit-tests against the top written here, so it follows
                // where the bar was last drawn.
                button.top = menuTop + 4;
                button.draw(surface);
            }
        }
    }

    private boolean hasPopup() {
        return popup != null;
    }

    /**
     * Starts a bounce-back when the list is out of range; does nothing for an empty group, or when
     * the rows fit on the page and the offset is already 0.
     */
    final void clampScroll() {
        if (group != null && group.getRowCount() != 0 && (group.getTotalHeight() >= pageBitmap.getHeight() || group.getOffset() != 0)) {
            ListRow lastRow = group.getRow(group.getRowCount() - 1);
            int menuAdjust = menuOpen ? menuHeight : 0;
            // Case 1: the last row ends above the page bottom, or above the bar when open.
            // Example: page 600, last row ending at 450, menu 101 open: deficit 600 - 450 - 101 =
            // 49, so steps for 51 px are started.
            if (lastRow.getTop() + lastRow.getBottom() + menuAdjust < pageBitmap.getHeight()) {
                int deficit = (pageBitmap.getHeight() - (lastRow.getTop() + lastRow.getBottom())) - (menuOpen ? menuHeight : 0);
                startScroll(GraphicsUtils.splitSteps(deficit + 2));
            }
            // Cases 2 and 3 bring a positive offset, or a negative offset on a list shorter than
            // the page, back to 0. When more than one case holds, the last startScroll's steps are
            // the ones left in scrollSteps.
            if (group.getOffset() > 0) {
                startScroll(GraphicsUtils.splitSteps(-group.getOffset()));
            }
            if (pageBitmap.getHeight() > group.getTotalHeight() && group.getOffset() < 0) {
                startScroll(GraphicsUtils.splitSteps(-group.getOffset()));
            }
        }
    }

    /**
     * Builds a yes/no popup; yes runs ActivityCallAction, and no has no listener set here.
     */
    final void showExitDialog() throws IOException, IllegalAccessException, InstantiationException {
        MessageBubble dialog = new MessageBubble(this);
        dialog.setTitle(StringFormatter.context.getString(R.string.exitApplication));
        dialog.setMessage(StringFormatter.context.getString(R.string.exitAppMessage));
        dialog.setTopText(StringFormatter.context.getString(R.string.yes));
        dialog.setTopListener(new ActivityCallAction(this));
        dialog.setBottomText(StringFormatter.context.getString(R.string.no));
        showPopup(dialog);
    }

    /**
     * Starts a new thread running an AutoScrollRunnable that is given this view; while scrolling
     * is true further calls do nothing.
     */
    private void startAnimation() {
        if (!scrolling) {
            scrolling = true;
            animating = true;
            AutoScrollRunnable ascroll = new AutoScrollRunnable(this);
            Thread scrollThread = new Thread(ascroll);
            scrollThread.start();
        }
    }

    // Called by the scroll thread once its last step is played; ends its loop.
    final void nextPage() {
        animating = false;
    }

    // Called by the scroll thread as it ends, so the next startAnimation can run.
    final void completeAnimation() {
        scrolling = false;
    }

    /**
     * Recomputes sizes from the surface and rebuilds the page. The title bar is half of
     * DisplayScale.getLargeSize(), with title text at 80% of it. Buttons are made once with w =
     * (min(width, height) - 12) / 5, so a 480 x 800 surface gives 93 px squares.
     */
    @Override
    public final void onSizeChanged() throws IOException, IllegalAccessException, InstantiationException {
        animating = false;
        titleBarHeight = DisplayScale.getLargeSize() / 2;
        titlePaint = GraphicsUtils.createPaint(Fonts.defaultTypeface, Fonts.styleBold, (int) (((double) titleBarHeight) * 0.8d));
        titlePaint.setColor(-1);
        if (!initialized) {
            int w = (Math.min(surface.getLogicalWidth(), surface.getLogicalHeight()) - 12) / 5;
            Button library = new Button(w, w);
            library.setIcon(BitmapLoader.load(R.drawable.library));
            library.setIconOnly();
            library.setToggled(true);
            library.listener = new MainMenuAction(this, library);
            Button books = new Button(w, w);
            books.setIcon(BitmapLoader.load(R.drawable.book));
            books.badge = BitmapLoader.load(R.drawable.plus);
            books.setIconOnly();
            books.listener = new FolderMenuAction(this, books);
            Button equalizer = new Button(w, w);
            equalizer.setIcon(BitmapLoader.load(R.drawable.online));
            equalizer.setIconOnly();
            equalizer.listener = new CatalogMenuAction(this, equalizer);
            Button settings = new Button(w, w);
            settings.setIcon(BitmapLoader.load(R.drawable.gear));
            settings.setIconOnly();
            settings.listener = new SettingsMenuAction(this, settings);
            Button exit = new Button(w, w);
            exit.setIcon(BitmapLoader.load(R.drawable.exit));
            exit.setIconOnly();
            exit.listener = new RefreshAction(this);
            addItem(library);
            addItem(books);
            addItem(equalizer);
            addItem(settings);
            addItem(exit);
            initialized = true;
        }
        if (items.size() > 0) {
            Button first = (Button) items.get(0);
            // Buttons are spread from x = 2 using the first button's width: (480 - 5 * 93) / 4 = 3
            // px gaps put them at 2, 98, 194, 290 and 386, the last ending at 479.
            int spacing = (surface.getLogicalWidth() - (first.getWidth() * 5)) / 4;
            int x = 2;
            for (int i = 0; i < items.size(); i++) {
                Button button = (Button) items.get(i);
                // Resting position 2 px above the screen bottom; drawMenu overwrites top whenever
                // the bar is painted.
                button.top = (surface.getLogicalHeight() - button.getHeight()) - 2;
                button.left = x;
                x += button.getWidth() + spacing;
            }
        }
        // Same button size formula plus 8 px, e.g. 93 + 8 = 101; it is recomputed for the new size
        // while the buttons keep the size from the first call.
        menuHeight = ((Math.min(surface.getLogicalWidth(), surface.getLogicalHeight()) - 12) / 5) + 8;
        if (menuOpen) {
            menuTop = surface.getLogicalHeight() - menuHeight;
        }
        surface.drawColorRect(0, 0, surface.getLogicalWidth(), surface.getLogicalHeight(), -1);
        int bitmapWidth = surface.getLogicalWidth();
        int bitmapHeight = surface.getLogicalHeight() - titleBarHeight;
        animating = false;
        // The bitmap is replaced on each call, so redrawPage must repaint it before refresh copies
        // it out.
        pageBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        pageCanvas = new Canvas(pageBitmap);
        if (group != null) {
            group.setWidth(surface.getLogicalWidth());
        }
        redrawPage();
        refresh();
        clampScroll();
        if (hasPopup()) {
            // showPopup clears the popup and shows the same bubble again.
            showPopup(popup);
        }
    }

    /**
     * Key 4 is Back and key 82 is Menu, following Android KeyEvent codes. Menu slides the bar in
     * or out in steps and repaints only every third step, sleeping animationSpeed ms after each
     * repaint.
     */
    @Override
    public final void onKeyDown(int key) throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {
        // Both menu branches run their slide on the calling thread and return only after it ends.
        if (key == KeyEvent.KEYCODE_BACK) {
            onBack();
        } else if (key == KeyEvent.KEYCODE_MENU) {
            if (!menuOpen) {
                // menuOpen is set before the loop so drawMenu paints while the bar rises from the
                // screen bottom; each painted frame invalidates only the bar's area.
                menuOpen = true;
                int[] steps = GraphicsUtils.splitSteps(menuHeight);
                int delay = SettingsHolder.INSTANCE.getSettings().animationSpeed;
                menuTop = surface.getLogicalHeight();
                for (int i = steps.length - 1; i > 0; i--) {
                    menuTop -= steps[i];
                    if (i % 3 == 0) {
                        drawMenu();
                        setClip(0, surface.getLogicalHeight() - menuHeight, surface.getLogicalWidth(), menuHeight);
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                refresh();
                // clampScroll runs after opening because the open bar covers the bottom rows, and
                // it counts menuHeight while menuOpen is true.
                clampScroll();
            } else {
                // Closing copies the page over the bar at each painted step to erase it; menuOpen
                // stays true until the loop ends so drawMenu keeps drawing the descending bar.
                menuTop = surface.getLogicalHeight() - menuHeight;
                int[] steps = GraphicsUtils.splitSteps(menuHeight);
                int delay = SettingsHolder.INSTANCE.getSettings().animationSpeed;
                for (int i = steps.length - 1; i > 0; i--) {
                    menuTop += steps[i];
                    if (i % 3 == 0) {
                        surface.drawBitmap(pageBitmap, 0, titleBarHeight);
                        drawMenu();
                        setClip(0, surface.getLogicalHeight() - menuHeight, surface.getLogicalWidth(), menuHeight);
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e2) {
                        }
                    }
                }
                menuOpen = false;
                refresh();
                clampScroll();
            }
            refresh();
        }
    }

    /**
     * Press: a popup only gets touch feedback. Otherwise a button of the open menu under the point
     * is pressed and its rectangle invalidated, or else the row at the point becomes selected.
     * lastTouchY is stored for the drag that may follow.
     */
    @Override
    public final void onPress(int x, int y) throws IOException, IllegalAccessException, InstantiationException {
        lastTouchY = y;
        animating = false;
        if (popup != null) {
            popup.drawTouched(surface, x, y);
        } else if (!locked) {
            Button hit = null;
            Iterator iterator = hitItems.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                Button current = (Button) iterator.next();
                if (menuOpen && x >= current.left && y >= current.top && x <= current.left + current.getWidth() && y <= current.top + current.getHeight()) {
                    hit = current;
                    break;
                }
            }
            if (hit != null) {
                hit.press();
                refresh();
                setClip(hit.left, hit.top, hit.getWidth(), hit.getHeight());
            } else {
                // Screen y minus the title bar gives page y.
                int rowY = y - titleBarHeight;
                group.selectRowAt(rowY);
                redrawPage();
                // With a row selected only its strip, shifted down by the title bar, is
                // invalidated; otherwise the whole screen is refreshed.
                if (group.getSelectedRow() != null) {
                    drawPage(0, titleBarHeight);
                    drawMenu();
                    setClip(0, group.getSelectedRow().getTop() + titleBarHeight, surface.getLogicalWidth(), group.getSelectedRow().getBottom());
                } else {
                    refresh();
                }
            }
        }
    }

    @Override
    public final void setClip(int x, int y, int width, int height) {
        surface.invalidateRect(x, y, width, height);
    }

    /**
     * Must be called before onSizeChanged and any drawing, since nearly every method reads the
     * surface.
     */
    @Override
    public final void attach(PageView canvas) {
        surface = canvas;
    }

    /**
     * Repaints one row, for example when its content has finished loading. This is skipped while a
     * popup is open or a transition animation is running, and for rows that are off screen or no
     * longer in the group.
     */
    public final void drawItem(ListRow row) {
        if (!hasPopup() && !busy) {
            synchronized (this) {
                if (group.containsRow(row) && row.getTop() + row.getBottom() > 0 && row.getTop() < pageBitmap.getHeight()) {
                    row.onDraw(pageCanvas);
                    drawPage(0, titleBarHeight);
                    if (row.getTop() <= titleBarHeight) {
                        drawTitleBar(0, 0);
                    }
                    // Rows are in page coordinates, so the invalidated screen strip is shifted
                    // down by titleBarHeight.
                    setClip(0, row.getTop() + titleBarHeight, surface.getLogicalWidth(), row.getBottom());
                }
            }
        }
    }

    /**
     * Pushes the current offset and selection onto history so returnToGroup can return to them, then
     * slides the new group in from the right. The busy flag keeps drawItem from painting during the
     * slide.
     */
    public final void openGroup(RowGroup newBook) throws IOException, IllegalAccessException, InstantiationException {
        clearOverlay();
        // The pushed entry holds the offset read here and the current selectedIndex, which is -1
        // unless returnToGroup restored one.
        history.add(new ScrollPosition(this, group.getOffset(), selectedIndex));
        if (group != null) {
            group.refreshRows();
        }
        group = newBook;
        selectedIndex = -1;
        redrawPage();
        busy = true;
        // The page and title bar start one screen width to the right and move left by each step;
        // every frame invalidates the whole screen and sleeps animationSpeed ms.
        int[] steps = GraphicsUtils.splitSteps(surface.getLogicalWidth());
        int start = surface.getLogicalWidth();
        int delay = SettingsHolder.INSTANCE.getSettings().animationSpeed;
        for (int i = steps.length - 1; i > 0; i--) {
            start -= steps[i];
            drawPage(start, titleBarHeight);
            drawTitleBar(start, 0);
            drawMenu();
            setClip(0, 0, surface.getLogicalWidth(), surface.getLogicalHeight());
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
        }
        busy = false;
        refresh();
    }

    /**
     * Swaps the group while keeping the current scroll offset and without any animation.
     */
    public final void updateGroup(RowGroup newBook) throws IOException, IllegalAccessException, InstantiationException {
        // The offset is copied before the swap; selectedIndex and history are left as they are.
        newBook.setOffset(group.getOffset());
        if (group != null) {
            group.refreshRows();
        }
        group = newBook;
        redrawPage();
        refresh();
    }

    /**
     * Until attach is called again, any method that reads the surface throws NullPointerException.
     */
    @Override
    public final void detach() {
        surface = null;
    }

    /**
     * Drag: does nothing while a menu button is held. On the first move the row selection is
     * cleared and pageTurnPending is set. Each move scrolls by the distance since the last touch,
     * and dragStartY keeps the previous point so onRelease can measure the final velocity.
     */
    @Override
    public final void onDrag(int x, int y) throws IOException, IllegalAccessException, InstantiationException {
        if (!locked) {
            if (popup == null) {
                Iterator iterator = hitItems.iterator();
                boolean anyPressed = false;

                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    Button current = (Button) iterator.next();

                    if (current.isPressed()) {
                        anyPressed = true;
                        break;
                    }
                }

                if (anyPressed) {
                    return;
                }
                if (!pageTurnPending) {
                    ListRow selected = group.getSelectedRow();
                    if (selected != null) {
                        group.clearSelection();
                        // The unselected row is redrawn into the page at once so the cleared
                        // selection shows before scrolling.
                        selected.onDraw(pageCanvas);
                        drawPage(0, titleBarHeight);
                    }
                    pageTurnPending = true;
                }
                // E.g. last y 300 and new y 290 scroll by -10.
                int delta = y - lastTouchY;
                scrollBy(delta);
                dragStartY = lastTouchY;
                lastTouchY = y;
            } else {
                // With a popup open, the absolute y goes to the popup's setTextOffset instead of
                // scrolling.
                popup.setTextOffset(y);
            }
        }
    }

    @Override
    public final void onShow() throws IOException, IllegalAccessException, InstantiationException {
        BrightnessController.setMode(0);
        BrightnessController.setMode(SettingsHolder.INSTANCE.getSettings().rotateMenu);
    }

    /**
     * Swaps the group with no animation and no history entry; unlike updateGroup it keeps the new
     * group's own offset, and it resets selectedIndex.
     */
    public final void setGroup(RowGroup newBook) throws IOException, IllegalAccessException, InstantiationException {
        if (group != null) {
            group.refreshRows();
        }
        group = newBook;
        selectedIndex = -1;
        redrawPage();
        refresh();
    }

    /**
     * Release: pressed buttons are released and the row selection is cleared. After a drag the
     * last move's distance becomes a fling; after a plain tap the page is rebuilt and refreshed.
     * With a popup, the point goes to its drawPressed.
     */
    @Override
    public final void onRelease(int x, int y) throws IOException, IllegalAccessException, InstantiationException {
        if (!locked) {
            if (popup == null) {
                for (Iterator iterator = hitItems.iterator(); iterator.hasNext();) {
                    Button current = (Button) iterator.next();

                    if (current.isPressed()) {
                        current.release();
                    }
                }

                group.clearSelection();
                if (pageTurnPending) {
                    pageTurnPending = false;
                    // Distance over the last drag move only; under 5 px there is no fling, just
                    // clampScroll.
                    int delta = y - dragStartY;
                    if (Math.abs(delta) >= 5) {
                        if (Math.abs(delta) > 35) {
                            // Keeps the sign and caps the size at 35, e.g. -60 becomes -35.
                            delta = delta / Math.abs(delta) * 35;
                        }

                        // The fling array ramps by 1 px: a delta of 6 gives 0, 1, 2, 3, 4, 5, and
                        // animStep ends at the last index as in startScroll.
                        scrollSteps = new int[Math.abs(delta)];

                        for (int i = 0; i < Math.abs(delta); i++) {
                            int index = i;
                            int stepValue = delta / Math.abs(delta) * index;
                            scrollSteps[i] = stepValue;
                            animStep = i;
                        }

                        startAnimation();
                    }
                    // If clampScroll finds the list out of range, its startScroll replaces these
                    // fling steps and animStep.
                    clampScroll();
                } else {
                    redrawPage();
                    refresh();
                }
            } else {
                popup.drawPressed(surface, x, y);
            }
        }
    }

    /**
     * Logical width of the attached surface; getHeight2 gives its height the same way.
     */
    @Override
    public final int getWidth2() {
        return surface.getLogicalWidth();
    }

    /**
     * Click: a pressed menu button is released and clicked. Otherwise the tap is passed to the
     * group in page coordinates, without the title bar.
     */
    @Override
    public final void onClick(int x, int y) throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {
        if (popup == null) {
            boolean found = false;
            Button pressed = null;
            Iterator iterator = hitItems.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                Button current = (Button) iterator.next();
                // pressed holds the last button looked at, but it is used only when found is true.
                pressed = current;

                if (current.isPressed()) {
                    found = true;
                    break;
                }
            }

            if (found) {
                pressed.release();
                pressed.click();
                refresh();
                return;
            }

            y -= titleBarHeight;

            group.dispatchTouch(x, y);
        } else {
            // A popup takes every click while it is open.
            popup.handleClick(x, y);
        }
    }

    /**
     * Clears history and slides the new group up from the bottom, the same way openGroup slides it
     * in.
     */
    public final void newGroup(RowGroup newBook) throws IOException, IllegalAccessException, InstantiationException {
        clearOverlay();
        // Clearing history makes a later returnToGroup start at offset 0 with row 0 selected.
        history.clear();
        if (group != null) {
            group.refreshRows();
        }
        group = newBook;
        selectedIndex = -1;
        redrawPage();
        busy = true;
        // Slide distance is the page height: page and title bar move up together from start = page
        // height, drawn at titleBarHeight + start and at start, with a full-screen invalidate and
        // an animationSpeed ms sleep per frame.
        int[] steps = GraphicsUtils.splitSteps(pageBitmap.getHeight());
        int start = pageBitmap.getHeight();
        int delay = SettingsHolder.INSTANCE.getSettings().animationSpeed;
        for (int i = steps.length - 1; i > 0; i--) {
            start -= steps[i];
            drawPage(0, titleBarHeight + start);
            drawTitleBar(0, start);
            drawMenu();
            setClip(0, 0, surface.getLogicalWidth(), surface.getLogicalHeight());
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
        }
        busy = false;
        refresh();
    }

    /**
     * Long press on a selected LabeledItemView opens an OK popup titled with its title: the
     * message is its name, or, for a truncated item with no name, two line breaks followed by its
     * subtitle. Nothing opens over an existing popup.
     */
    @Override
    public final void onLongPress(int x, int y) throws IOException, IllegalAccessException, InstantiationException {
        String msg;
        if (!hasPopup()) {
            ListRow selected = group.getSelectedRow();
            if (selected instanceof LabeledItemView) {
                LabeledItemView item = (LabeledItemView) selected;
                if (item.getName() != null) {
                    MessageBubble bubble = new MessageBubble(this);
                    bubble.setTitle(item.getTitle());
                    msg = item.getName();
                    bubble.setMessage(msg);
                    bubble.setTopText("OK");
                    showPopup(bubble);
                } else if (item.isTruncated()) {
                    MessageBubble bubble = new MessageBubble(this);
                    bubble.setTitle(item.getTitle());
                    String descr = new StringBuilder(String.valueOf(item.getTitle())).append(item.getSubtitle()).toString();
                    if (descr == null) {
                        descr = "";
                    } else {
                        descr = new StringBuilder("\n\n").append(item.getSubtitle()).toString();
                    }
                    msg = descr;
                    bubble.setMessage(msg);
                    bubble.setTopText("OK");
                    showPopup(bubble);
                }
            }
        }
    }

    /**
     * Pops the last saved offset and selection, if any, and slides the group in from the left, the
     * reverse of openGroup. With empty history the group starts at offset 0 with row 0 selected.
     */
    public final void returnToGroup(RowGroup newBook) throws IOException, IllegalAccessException, InstantiationException {
        clearOverlay();
        int offset = 0;
        int selected = 0;
        if (history.size() - 1 >= 0) {
            offset = ((ScrollPosition) history.get(history.size() - 1)).offset;
            selected = ((ScrollPosition) history.get(history.size() - 1)).selectedIndex;
            history.remove(history.size() - 1);
        }
        if (group != null) {
            group.refreshRows();
        }
        group = newBook;
        selectedIndex = selected;
        group.setOffset(offset);
        // The new group must have a row at the restored index; with empty history that index is 0,
        // so the group must not be empty.
        if (selectedIndex >= 0) {
            newBook.getRow(selectedIndex).setSelected(true);
        }
        redrawPage();
        busy = true;
        int[] steps = GraphicsUtils.splitSteps(surface.getLogicalWidth());
        int start = 0;
        int delay = SettingsHolder.INSTANCE.getSettings().animationSpeed;
        for (int i = steps.length - 1; i > 0; i--) {
            start += steps[i];
            // Drawing at start - width moves the page from off-screen left toward x = 0 as start
            // grows.
            drawPage(start - surface.getLogicalWidth(), titleBarHeight);
            drawTitleBar(start - surface.getLogicalWidth(), 0);
            drawMenu();
            setClip(0, 0, surface.getLogicalWidth(), surface.getLogicalHeight());
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
        }
        busy = false;
        refresh();
    }

    @Override
    public final int getHeight2() {
        return surface.getLogicalHeight();
    }

    /**
     * clearOverlay runs first so the refresh inside it erases any old popup; the bubble is stored
     * only after animateIn, then refresh paints it with drawAll on top.
     */
    public final void showPopup(MessageBubble bubble) throws IOException, IllegalAccessException, InstantiationException {
        clearOverlay();
        bubble.animateIn(surface);
        popup = bubble;
        refresh();
    }

    /**
     * Back closes a popup first. With no popup it runs the group's listener, or asks before exiting
     * when the group has none.
     */
    public final void onBack() throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {
        if (hasPopup()) {
            clearOverlay();
            refresh();
        } else if (group.getListener() == null) {
            showExitDialog();
        } else {
            group.getListener().run();
        }
    }

    @Override
    public final PageView getCanvas() {
        return surface;
    }

    /**
     * Unselects only the first selected row found and repaints nothing.
     */
    public final void clearSelection() {
        for (int i = 0; i < group.getRowCount(); i++) {
            if (group.getRow(i).isSelected()) {
                group.getRow(i).setSelected(false);
                break;
            }
        }
    }

    /**
     * Rebuilds the whole screen from its parts: page copy, then the menu over its bottom, the
     * title bar, and the popup last so it stays on top; then invalidates the full surface. Does
     * nothing while locked.
     */
    @Override
    public final void refresh() throws IOException, IllegalAccessException, InstantiationException {
        int w = surface.getLogicalWidth();
        int h = surface.getLogicalHeight();
        if (!locked) {
            drawPage(0, titleBarHeight);
            drawMenu();
            drawTitleBar(0, 0);
            if (popup != null) {
                popup.drawAll(surface);
            }
            surface.invalidateRect(0, 0, w, h);
        }
    }

    /**
     * Drops the popup and repaints so it disappears from the screen.
     */
    @Override
    public final void clearOverlay() throws IOException, IllegalAccessException, InstantiationException {
        popup = null;
        refresh();
    }

    @Override
    public final void onStart() {
    }
}
