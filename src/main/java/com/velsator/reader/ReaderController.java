/*
 * Coordinates input and drawing for an open book. It owns the rendered document and a status bar
 * showing reading progress. It also manages optional layers: a message bubble overlay, a radial
 * menu, a top menu bar and drag-selection handles. Touch handlers send each event to the topmost
 * active layer, checked in the order overlay, radial menu, selection, menu bar, then the document,
 * and then redraw the canvas; while a radial menu is open, only clicks and Back reach it. attach
 * must run before anything draws, and onSizeChanged lays out the document and creates the status
 * bar. close switches back to the previous surface and runs the exit callback.
 */
package com.velsator.reader;

import android.text.InputType;
import android.view.KeyEvent;

import com.velsator.FoliantActivity;
import com.velsator.R;
import com.velsator.radialmenu.InputDialog;
import com.velsator.radialmenu.ItemBar;
import com.velsator.radialmenu.RadialMenu;
import com.velsator.radialmenu.RadialMenuItems;
import com.velsator.radialmenu.ReaderMenu;
import com.velsator.radialmenu.StatusBar;
import com.velsator.reader.selection.SelectionHandles;
import com.velsator.config.MessageBubble;
import com.velsator.events.Action;
import com.velsator.layout.TextLine;
import com.velsator.epub.EpubException;
import com.velsator.library.BrightnessController;
import com.velsator.library.CurrentBookHolder;
import com.velsator.library.SettingsHolder;
import com.velsator.library.StringFormatter;
import com.velsator.model.Profile;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;

/**
 * Main controller for the interface
 */
public final class ReaderController implements PageSurface {

    /**
	 * Main document widget
	 */
    com.velsator.render.PageView document;

    /** The canvas. */
    PageView canvas;

    /** The page to return to. */
    private PageSurface previousPage;

    /** The status bar. */
    private StatusBar statusBar;

    /** The radial menu. */
    private RadialMenu radialMenu;

    /** The menu bar. */
    private ItemBar menuBar;

    /**
     * Message bubble drawn over the page; while non-null it takes every touch event first, and
     * only one is kept at a time.
     */
    private MessageBubble overlay;

    /**
     * Run by close after switching back to the previous surface; may be null.
     */
    private Action callback;

    /** The drag selection. */
    private SelectionHandles dragSelection;

    /**
     * Instantiates a new reader controller.
     *
     * @param document the document
     * @param listener the listener
     * @param callback the callback
     */
    public ReaderController(com.velsator.render.PageView document, PageSurface listener, Action callback) {
        // previousPage is the surface close returns to.
        this.document = document;
        this.previousPage = listener;
        this.callback = callback;
    }

    /**
	 * Updates the progress indicator
	 */
    private void updateProgress() throws IllegalAccessException, InstantiationException {
        // Skipped while the document is idle or before onSizeChanged() has created the status bar, so
        // statusBar is never dereferenced when null. The value is a percentage, e.g. fraction 0.25
        // gives 25.
        if (!(document.idle || statusBar == null)) {
            statusBar.setProgress(100 * document.toFraction(document.getVisiblePosition()));
            statusBar.draw();
        }
    }

    /**
     * Checks for overlay.
     *
     * @return true, if successful
     */
    private boolean hasOverlay() {
        return overlay != null;
    }

    /**
	 * Refreshes document
	 */
    @Override
    public final void onSizeChanged() throws IOException, IllegalAccessException, InstantiationException {
        // An idle document gets the full canvas height. Otherwise a status bar is pinned to the
        // bottom and its height is taken off; e.g. logical height 800 with a bar 40 tall puts the
        // bar at y 760 and makes the document 760 tall.
        int height;
        height = canvas.getLogicalHeight();
        if (!document.idle) {
            statusBar = new StatusBar(canvas, canvas.getLogicalWidth(), StatusBar.MODE_TEXT);
            statusBar.centerX = 0;
            statusBar.centerY = (canvas.getLogicalHeight() - statusBar.height);
            height = canvas.getLogicalHeight() - statusBar.height;
        }
        // The menu bar is dropped rather than resized; the next Menu press builds a new one at the
        // current width.
        menuBar = null;
        document.setWidth(canvas.getLogicalWidth());
        document.setHeight(height);
        // Offsets are recomputed for the new size before rendering, and progress is then read from
        // the new layout.
        document.updateFirstOffset();
        document.render();
        updateProgress();
        // An open bubble is shown again so it is drawn over the re-rendered page.
        if (hasOverlay()) {
            showBubble(overlay);
        }
        canvas.redraw();
    }

    /**
	 * Highlights the given area of the document with a color
	 */
    public final void highlightRange(float minX, float minY, float maxX, float maxY, int color) throws IOException, IllegalAccessException, InstantiationException {
        document.highlightRange(minX, minY, maxX, maxY, color);
    }

    /**
	 * Handles key presses
	 */
    @Override
    public final void onKeyDown(int keyCode) throws IOException, IllegalAccessException, InstantiationException {
        // Back closes one layer per press. With a selection or radial menu active it clears both
        // and re-renders. Otherwise it leaves link navigation, then the menu bar, then the
        // overlay, and only when none of these is open does it leave the reader.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!(dragSelection != null || radialMenu != null)) {
                if (document.isNavigating()) {
                    document.clearLinkStates();
                    refresh();
                    canvas.redraw();
                } else if (menuBar != null) {
                    hideMenuBar();
                } else if (hasOverlay()) {
                    clearOverlay();
                    canvas.redraw();
                } else {
                    // With nothing left to close, Back leaves the reader through close with
                    // no error to rethrow.
                    close(null);
                    return;
                }
            } else {
                resetState();
                refresh();
                canvas.redraw();
                return;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU && menuBar == null) {
            // Menu toggles the bar; an idle document gets navigation items instead of the main
            // items.
            menuBar = new ItemBar(canvas);
            menuBar.setWidth(canvas.getLogicalWidth());
            if (!document.idle) {
                menuBar.setItems(RadialMenuItems.mainMenuItems(this));
            } else {
                menuBar.setItems(RadialMenuItems.navigationMenuItems(this));
            }
            menuBar.draw();
            canvas.redraw();
        } else if (keyCode == KeyEvent.KEYCODE_MENU && menuBar != null) {
            hideMenuBar();
        } else {
            // Any other key goes to the document, which may move the reading position, so progress
            // is updated afterwards.
            document.onVolumeKey(keyCode);
            updateProgress();
            canvas.redraw();
        }
    }

    /**
     * Event handler.
     *
     * @param x the x
     * @param y the y
     */
    @Override
    public final void onPress(int x, int y) throws IOException, IllegalAccessException, InstantiationException {
        // Gives press feedback only; with a radial menu open and no overlay, a press does nothing.
        if (overlay != null) {
            overlay.drawTouched(canvas, x, y);
        } else if (radialMenu == null) {
            if (dragSelection != null) {
                // The page and status bar are repainted before the handles are drawn, so each
                // frame shows the handles over a fresh page.
                document.render();
                statusBar.pushBitmap();
                dragSelection.selectAt(x, y);
                dragSelection.draw(canvas);
                canvas.redraw();
            } else if (menuBar != null) {
                menuBar.clickAt(x, y);
                menuBar.draw();
                // Only the bar's strip at the top of the canvas is invalidated.
                canvas.invalidateRect(0, 0, canvas.getLogicalWidth(), menuBar.barHeight);
            } else {
                // Simple tap
                document.setTouchPosition(x, y);
                updateProgress();
                canvas.redraw();
            }
        }
    }

    /**
	 * Restricts canvas area within which all drawing will be done
	 */
    @Override
    public final void setClip(int minX, int minY, int maxX, int maxY) {
        canvas.invalidateRect(minX, minY, maxX, maxY);
    }

    @Override
    public final void attach(final PageView view) {
        // Most methods here use canvas without a null check, so this must run before them.
        this.canvas = view;
    }

    /**
	 * Applies new profile
	 */
    public final void applyProfile(Profile profile) throws IOException, IllegalAccessException, InstantiationException {
        document.setStyles(profile);
    }

    /**
     * Show bubble.
     *
     * @param msg the msg
     */
    public final void showBubble(MessageBubble msg) throws IOException, IllegalAccessException, InstantiationException {
        // The previous bubble is cleared first, so at most one is shown; refresh then paints the
        // new one over the page.
        clearOverlay();
        msg.animateIn(canvas);
        overlay = msg;
        refresh();
    }

    /**
     * Leaves the reader.
     *
     * @param ex the error to rethrow, or null
     */
    public final void close(Exception ex) {
        // Switching back and the callback run in an inner try whose errors are dropped, so they
        // never hide ex. A non-null ex is rethrown unchecked through sneakyThrow and clearCurrent
        // is skipped; with null, the current book is cleared.
        try {
            try {
                FoliantActivity.reader.setPage(previousPage);
                BrightnessController.setMode(SettingsHolder.INSTANCE.getSettings().rotateMenu);
                if (callback != null) {
                    callback.run();
                }
            } catch (Exception e) {
            }
            if (ex != null) {
                throw ex;
            }
            CurrentBookHolder.clearCurrent();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
	 * Sets currently visible menu items
	 */
    public final void setItems(List items) throws IllegalAccessException, InstantiationException {
        // Assumes the menu bar is open; menuBar is null otherwise.
        menuBar.animateItems(items);
    }

    /**
	 * Releases the document
	 */
    @Override
    public final void detach() {
        // After this, any call that reaches document fails until a new controller is built.
        document.host.close();
        document = null;
        menuBar = null;
        statusBar = null;
    }

    /**
	 * Stores and applies the scroll mode
	 */
    public final void setScrollMode(int mode) throws IllegalAccessException, InstantiationException {
        document.setMode(mode);
        SettingsHolder.INSTANCE.getSettings().scrollMode = mode;
        SettingsHolder.INSTANCE.save();
    }

    /**
     * Drag.
     *
     * @param x the x
     * @param y the y
     */
    @Override
    public final void onDrag(int x, int y) throws IOException, IllegalAccessException, InstantiationException {
        // A drag over an overlay sets its text offset to y.
        if (overlay != null) {
            overlay.setTextOffset(y);
        } else if (radialMenu == null) {
            if (dragSelection != null) {
                document.render();
                statusBar.pushBitmap();
                dragSelection.dragTo(x, y);
                dragSelection.draw(canvas);
                canvas.redraw();
            } else if (menuBar != null) {
                menuBar.dragTo(x);
                menuBar.draw();
                canvas.invalidateRect(0, 0, canvas.getLogicalWidth(), menuBar.barHeight);
            } else {
                // Plain drags scroll the document; the status bar needs a null check because an
                // idle document never creates one.
                document.onScroll(x, y);
                if (statusBar != null) {
                    statusBar.pushBitmap();
                }
                canvas.redraw();
            }
        }
    }

    /**
     * Applies the stored reader mode.
     */
    @Override
    public final void onShow() {
        // Failures are passed to close, which rethrows them after returning to the listener.
        try {
            BrightnessController.setMode(SettingsHolder.INSTANCE.getSettings().rotateBook);
        } catch (Exception e) {
            close(e);
        }
    }

    /**
     * Stores and applies the book's rotation.
     *
     * @param rotation the rotation
     */
    public final void setRotation(int rotation) throws IOException, IllegalAccessException, InstantiationException {
        hideMenuBar();
        // The rotation is saved before it is applied.
        SettingsHolder.INSTANCE.getSettings().rotateBook = rotation;
        SettingsHolder.INSTANCE.save();
        BrightnessController.setMode(rotation);
    }

    /**
     * Drag.
     *
     * @param x the x
     * @param y the y
     */
    @Override
    public final void onRelease(int x, int y) throws IOException, IllegalAccessException, InstantiationException {
        // A release over an overlay draws its pressed state at the point.
        if (overlay != null) {
            overlay.drawPressed(canvas, x, y);
        } else if (radialMenu == null) {
            if (dragSelection != null) {
                document.render();
                statusBar.pushBitmap();
                // On release the handles snap to the first and last selected words the document
                // finds.
                dragSelection.setBounds(document.findFirstSelectedWord(), document.findLastSelectedWord());
                dragSelection.draw(canvas);
                canvas.redraw();
            } else if (menuBar != null) {
                menuBar.touchDown(x);
                menuBar.draw();
                canvas.invalidateRect(0, 0, canvas.getLogicalWidth(), menuBar.barHeight);
            } else {
                // A plain release ends the document's drag at y, then progress is refreshed
                // because the position may have changed.
                document.finishDrag(y);
                updateProgress();
                canvas.redraw();
            }
        }
    }

    @Override
    public final int getWidth2() {
        return canvas.getLogicalWidth();
    }

    /**
     * Zoom.
     *
     * @param x the x
     * @param y the y
     */
    @Override
    public final void onClick(int x, int y) throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException {
        // Unlike onPress, a click reaches an open radial menu, and a click below the menu bar's
        // strip closes the bar.
        if (overlay != null) {
            overlay.handleClick(x, y);
        } else if (radialMenu != null) {
            radialMenu.onTouch(x, y);
        } else if (dragSelection != null) {
            document.render();
            statusBar.pushBitmap();
            dragSelection.pressAndDrag(x, y);
            dragSelection.draw(canvas);
            canvas.redraw();
        } else if (menuBar != null) {
            if (y < menuBar.barHeight) {
                menuBar.selectAt(x, y);
                // selectAt may run an item that closes the bar and sets menuBar to null, hence
                // the second check.
                if (menuBar != null) {
                    menuBar.draw();
                    setClip(0, 0, canvas.getLogicalWidth(), menuBar.barHeight);
                }
            } else {
                hideMenuBar();
            }
        } else {
            document.onPress(x, y);
        }
    }

    @Override
    public final int getHeight2() {
        return canvas.getLogicalHeight();
    }

    /**
     * On long press.
     *
     * @param x the x
     * @param y the y
     */
    @Override
    public final void onLongPress(final int x, final int y) throws IOException, IllegalAccessException, InstantiationException, InterruptedException {
        // Works only on a non-idle page with no overlay, radial menu or menu bar. With no
        // selection, a long press on a word shows its link's note or starts a selection; with a
        // selection it opens the radial menu at the touch point.
        if (overlay == null && document.idle == false && radialMenu == null && menuBar == null) {
            if (dragSelection == null) {
                TextLine line = document.findWordAt(x, y);
                if (line != null) {
                    if (line.link != null) {
                        // Blocks until the ContentLoader returns the link's note text; a null or
                        // empty result falls through to selecting the word.
                        String loadBack = (String) canvas.waitForValue(new ContentLoader(this, line));
                        if (loadBack != null && !"".equals(loadBack)) {
                            // Show note
                            MessageBubble bubble = new MessageBubble(this);
                            bubble.setTitle(line.text);
                            bubble.setMessage("<p>" + loadBack + "</p>");
                            bubble.setTopText("OK");
                            this.showBubble(bubble);
                            return;
                        }
                    }
                    // The word is marked selected before the handles are built, so the following
                    // render shows it highlighted.
                    line.selected = true;
                    dragSelection = new SelectionHandles(this, line);
                    document.render();
                    dragSelection.draw(canvas);
                    canvas.redraw();
                }
            } else {
                // Repaints the plain page under the menu; dragSelection stays set while the menu
                // is open.
                stopAnimation();
                canvas.redraw();
                radialMenu = new RadialMenu(this);
                radialMenu.open(ReaderMenu.buildMenuItems(this), null, x, y);
            }
        }
    }

    /**
	 * Hides the menu bar
	 */
    public final void hideMenuBar() {
        // Dropping the reference hides the bar; the page bitmap is then painted over its strip.
        menuBar = null;
        document.drawPageBitmap();
        canvas.redraw();
    }

    @Override
    public final PageView getCanvas() {
        return canvas;
    }

    public final void addBookmark() {
        document.addBookmark();
    }

    /**
	 * Draws book content on canvas
	 */
    @Override
    public final void refresh() throws IOException, IllegalAccessException, InstantiationException {
        // Does nothing before attach; otherwise it repaints the page and status bar, then the
        // overlay on top if there is one.
        if (canvas != null) {
            stopAnimation();
            if (overlay != null) {
                overlay.drawAll(canvas);
            }
        }
    }

    /**
     * Stop animation.
     */
    public final void stopAnimation() {
        // Repaints the page bitmap and, when present, the status bar.
        document.drawPageBitmap();
        if (statusBar != null) {
            statusBar.pushBitmap();
        }
    }

    /**
     * Reset state.
     */
    public final void resetState() throws IOException, IllegalAccessException, InstantiationException {
        // Clears both selection layers and the document's selection, then re-renders so the
        // highlight disappears.
        radialMenu = null;
        dragSelection = null;
        document.clearSelection();
        document.render();
    }

    /**
     * Shares the selected text.
     */
    public final void shareSelection() throws IOException, IllegalAccessException, InstantiationException {
        FoliantActivity.shareText(document.getBook().title, document.getSelectedText());
    }

    /**
     * Copies the selected text.
     */
    public final void copySelection() throws IOException, IllegalAccessException, InstantiationException {
        FoliantActivity.copyToClipboard(document.getSelectedText());
    }

    /**
	 * Saves the selected text as a quote
	 */
    public final void saveQuote() throws IOException, IllegalAccessException, InstantiationException {
        // The quote is stored at the position of the first selected word, so a selection must
        // exist.
        document.getBook().addQuote(document.getSelectedText(), document.findFirstSelectedWord().position);
    }

    /**
     * Open wikipedia.
     */
    public final void openWikipedia() throws IOException, IllegalAccessException, InstantiationException {
        String lang = document.getBook().language;
        String wikiUrl;
        if (lang == null || "".equalsIgnoreCase(lang.trim())) {
            wikiUrl = "http://wikipedia.org/wiki/";
        } else {
            wikiUrl = "http://" + lang + ".wikipedia.org/wiki/";
        }
        FoliantActivity.openUrl(wikiUrl + URLEncoder.encode(document.getSelectedText()));
    }

    /**
     * Search text.
     */
    public final void searchText() throws IOException, IllegalAccessException, InstantiationException {
        // The selected text pre-fills the search dialog, and SearchHandler receives this
        // controller to act on the entered value.
        String phrase = document.getSelectedText();
        InputDialog.showInputDialog(StringFormatter.context.getString(R.string.search),  "Input value", phrase, InputType.TYPE_CLASS_TEXT,
                new SearchHandler(this, this));
    }


    @Override
    public final void clearOverlay() throws IOException, IllegalAccessException, InstantiationException {
        // The reference is dropped before refresh, so the repaint leaves the bubble out.
        overlay = null;
        refresh();
    }

    @Override
    public final void onStart() {
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape with no throws clause. The method
        // never returns normally; its return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
