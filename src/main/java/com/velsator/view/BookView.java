/*
 * Reading screen that draws a book through its renderer and sends each touch and key event to the
 * topmost active layer. The layers are checked in the order message box, twister menu, word
 * selector, toolbar, then the renderer itself. Unless the renderer is in preview mode, a status
 * bar below the text shows the read percentage. The text-selection actions (share, copy, quote,
 * wiki lookup, search) all read the renderer's current selection. close hands the screen back to
 * the previous view.
 */
package com.velsator.view;

import com.velsator.FoliantActivity;
import com.velsator.R;
import com.velsator.components.Word;
import com.velsator.managers.ErrorManager;
import com.velsator.managers.I18N;
import com.velsator.managers.RotateManager;
import com.velsator.managers.SettingsManager;
import com.velsator.managers.TextSearchManager;
import com.velsator.menu.Event;
import com.velsator.menu.ReturnEvent;
import com.velsator.objects.Button;
import com.velsator.objects.Profile;
import com.velsator.objects.book.SearchResult;
import com.velsator.render.BookSourceRenderer;
import com.velsator.utils.MessageBox;
import com.velsator.view.components.BookViewStatus;
import com.velsator.view.components.InputDialog;
import com.velsator.view.components.InputDialogEvent;
import com.velsator.view.components.ToolBar;
import com.velsator.view.components.ToolBarSet;
import com.velsator.view.components.Twister;
import com.velsator.view.components.TwisterMenuSet;
import com.velsator.view.selector.Selector;

import java.net.URLEncoder;
import java.util.List;

public class BookView implements Viewable {

	private BookSourceRenderer renderer;
	private Viewable previousView;
	private ToolBar toolbar;
	private Event closeEvent;
	private BaseDisplay display;
	private BookViewStatus status;
	private Selector selector;
	private Twister twister;
	private MessageBox messageBox;

	
	
	/**
	 * The display is not set here, so setBaseDispaly must be called before sizeChanged, render or
	 * any input handler, because getWidth and getHeight read it.
	 */
	public BookView(BookSourceRenderer renderer, Viewable previousView, Event closeEvent){
		this.renderer = renderer;
		this.previousView = previousView;
		this.closeEvent = closeEvent;		
	}
	

	/**
	 * Rebuilds the layout for the current display size and drops any open toolbar. For example, an
	 * 800-pixel display with a 40-pixel status bar gives the renderer 760 pixels and places the
	 * status bar at y=760. In preview mode no status bar is built and the renderer gets the full
	 * height.
	 */
	public void sizeChanged() throws Exception{
		int setY = getHeight();
		if (!renderer.previewMode){
			status = new BookViewStatus(display, getWidth(), BookViewStatus.STATUS_SMALL);
			status.x = 0;
			status.y = getHeight() - status.height;
			setY = getHeight() - status.height;			
		}
		toolbar = null;
		renderer.setWidth(getWidth());
		renderer.setHeight(setY);
		renderer.restoreFirstLine();
		renderer.render();
		renderStatusBar();
		// The message box is drawn again on top of the freshly rendered page so it is not lost
		// after a resize.
		if (messageBoxOnScreen())
			showMessageBox(messageBox);
		display.flushGraphics();
	}

	public void pointerPressed(int x, int y) throws Exception{
		if (messageBox != null)
			messageBox.pointerPressed(display, x, y);
		else if (twister != null)
			;
		else if (selector != null){
			renderer.render();
			status.flush();
			selector.pointerPressed(x, y);
			selector.render(display);
			display.flushGraphics();
		}
		else if (toolbar != null){
			toolbar.pointerPressed(x, y);
			toolbar.render();
			// Only the toolbar strip at the top is flushed, not the whole screen.
			display.flushGraphics(0, 0, getWidth(), toolbar.height);
		}
		else {
			renderer.pointerPressed(x, y);	
			renderStatusBar();
			display.flushGraphics();
		}
	}

	/**
	 * Does nothing in preview mode, where sizeChanged never creates a status bar.
	 */
	private void renderStatusBar() throws Exception {
		if (!renderer.previewMode){
			status.setReadPosition(getPercentPosition());
			status.render();
		}
	}


	public void pointerDragged(int x, int y) throws Exception{
		if (messageBox != null)
			messageBox.pointerDragged(display, x, y);
		else if (twister != null)
			;
		else if (selector != null){
			renderer.render();
			status.flush();
			selector.pointerDraged(x, y);
			selector.render(display);
			display.flushGraphics();
			
		}
		else if (toolbar != null){
			toolbar.pointerDragged(x, y);
			toolbar.render();
			display.flushGraphics(0, 0, getWidth(), toolbar.height);
		}
		else {
			// Unlike press and release, a drag does not update the read percentage; the existing
			// status bar is only redrawn.
			renderer.pointerDragged(x, y);
			if (status != null)
				status.flush();
			display.flushGraphics();
		}
	}

	
	public void pointerReleased(int x, int y) throws Exception{
		
		if (messageBox != null)
			messageBox.pointerReleased(display, x, y);
		else if (twister != null)
			;
		else if (selector != null){
			renderer.render();
			status.flush();
			// On release the selector takes the new selection bounds from the renderer's first and
			// last selected words.
			selector.setSelectedWords(renderer.getFirstSelectedWord(), renderer.getLastSelectedWord());
			selector.render(display);
			display.flushGraphics();
		}
		else if (toolbar != null){
			toolbar.pointerReleased(x, y);
			toolbar.render();
			display.flushGraphics(0, 0, getWidth(), toolbar.height);
		}
		else {
			renderer.pointerReleased(x, y);	
			renderStatusBar();
			display.flushGraphics();
		}
	}


	/**
	 * Releases the renderer and nulls it, so the view cannot be shown or rendered again after
	 * this.
	 */
	public void hide() {
		renderer.close();
		renderer = null;
		toolbar = null;
		status = null;
	}

	public void setBaseDispaly(BaseDisplay display) {
		this.display = display;
	}

	public void show() throws Exception{
		try{
			// If rotating to the book orientation fails, close switches back to the previous view
			// and rethrows the error.
			RotateManager.rotate(SettingsManager.instance.getSettings().rotateBook);
		} catch (Exception e){
			close(e);
		}
	}

	public int getWidth() {
		return display.getDisplayWidth();
	}

	public int getHeight() {
		return display.getDisplayHeight();
	}

	public void flushGraphics(int x, int y, int width, int height) {
		display.flushGraphics(x, y, width, height);
	}


	/**
	 * Unlike the drag handlers, a plain page tap does not redraw the status bar here.
	 */
	public void click(final int x, final int y) throws Exception{
		if (messageBox != null)
			messageBox.click(display, x, y);
		else if (twister != null)
			twister.click(x, y);
		else if (selector != null){
			renderer.render();
			status.flush();
			selector.click(x, y);
			selector.render(display);
			display.flushGraphics();
			
		}
		else if (toolbar != null){
			// A tap inside the toolbar strip goes to the toolbar, and a tap below it closes the
			// toolbar.
			if (y < toolbar.height){
				toolbar.click(x, y);
				// Checked again because a toolbar button can call hideToolbar, which sets toolbar
				// to null.
				if (toolbar != null){
					toolbar.render();
					flushGraphics(0, 0, getWidth(), toolbar.height);
				}
			}
			else
				hideToolbar();
		}
		else 
			renderer.click(x, y);
	}


	private void showToolbar() throws Exception{
		toolbar = new ToolBar(display);
		toolbar.setWidth(getWidth());
		if (renderer.previewMode)
			toolbar.newSet(ToolBarSet.getBaseSetForPreview(this));
		else
			toolbar.newSet(ToolBarSet.getBaseSet(this));
		toolbar.render();
		display.flushGraphics();
	}
	public void hideToolbar() throws Exception{
		toolbar = null;
		renderer.flush();
		display.flushGraphics();
	}


	public void newToolbarMenu(List<Button> buttons) throws Exception{
		toolbar.nextSet(buttons);
	}


	/**
	 * A long press does nothing while a message box, twister or toolbar is shown, or in preview
	 * mode. On a word with a link whose note text is non-empty, it shows the note in a message
	 * box. On any other word it starts a selection. If a selection already exists, it opens the
	 * selection twister menu at the press point.
	 */
	public void hold(final int x, final int y) throws Exception{
		if (messageBox != null)
			;
		else if (renderer.previewMode)
			;
		else if (twister != null)
			;
		else if (toolbar != null)
			;
		else if (selector == null){
			final Word word = renderer.getWordForPointer(x, y);
			if (word != null){
				if (word.link != null){
					// The note is fetched through executeLongoperation so the display can handle
					// it as a long-running task.
					final String note = (String) display.executeLongoperation(new ReturnEvent(){
						public Object execute() throws Exception {
							return renderer.source.getNoteContent(word.link.href);
						}
					});
					// A null or empty note falls through to starting a normal selection on the
					// word.
					if (note != null && !"".equals(note)){
						MessageBox messageBox = new MessageBox(this);
						messageBox.setTitle(word.text);
						messageBox.setText("<p>"+note+"</p>");
						messageBox.setButtonText1("OK");
						showMessageBox(messageBox);
						return;
					}
				}
				word.selected = true;
				selector = new Selector(this, word);
				renderer.render();
				selector.render(display);
				display.flushGraphics();
			}
		}
		else {
			fastRender();
			display.flushGraphics();
			twister = new Twister(this);
			twister.showMenu(TwisterMenuSet.getSelectionMenu(this), null, x, y);
		}
	
	}
	

	private String getSelectedText() throws Exception{
		return renderer.getSelectedText();
	}


	public void keyReleased(int keyCode) {

	}


	public BaseDisplay getDisplay() {
		return display;
	}


	/**
	 * Turns the renderer's fraction of the book into a percentage, e.g. 0.25 becomes 25.0.
	 */
	private double getPercentPosition() {
		return renderer.getPercentValueOfPosition(renderer.getReadPosition())*100;
	}


	/**
	 * The back key closes the first layer it finds, in this order: selection or twister, text
	 * search, toolbar, message box. With none of these open, it leaves the book.
	 */
	public void keyPressed(int keyCode) throws Exception {
		// 4 is the back key
		if (keyCode == 4){
			if (selector != null || twister != null){
				hideSelectedMenu();
				render();
				display.flushGraphics();
			}
			else if (renderer.isInTextSearchMode()){
				renderer.stopSearch();
				render();
				display.flushGraphics();
			}
			else if (toolbar != null)
				hideToolbar();
			else if (messageBoxOnScreen()){
				hideMessageBox();
				display.flushGraphics();
			}
			else{
				close(null);
			}
		}
		// 82 is the menu key
		else if (keyCode == 82){
			if (toolbar == null){
				showToolbar();
			}
			else {
				hideToolbar();
			}
		}
		else{
			renderer.keyPressed(keyCode);
		}
		
	}


	/**
	 * Restores the previous view and the menu orientation, then runs the close event. Errors from
	 * these steps are ignored. When e is given it is rethrown, so ErrorManager.stopReadBook runs
	 * only on a normal close.
	 */
	public void close(Exception e) throws Exception{
		try{
			FoliantActivity.baseDisplay.setViewable(previousView, true, 500);
			RotateManager.rotate(SettingsManager.instance.getSettings().rotateMenu);
			if (closeEvent != null)
				closeEvent.execute();
		} catch (Exception ee){
		}
		if (e != null)
			throw e;
		ErrorManager.stopReadBook();
	}


	public void changeMode(int mode) throws Exception {
		renderer.changeMode(mode);
		// The paging mode is saved to settings, so it stays in effect for later reading.
		SettingsManager.instance.getSettings().pagingMode = mode;
		SettingsManager.instance.saveSettings();
	}


	public void addBookmark() throws Exception {
		renderer.addBookmark();
	}


	public void changeProfile(Profile p) throws Exception {
		renderer.changeProfile(p);
	}


	public void selectRange(float fromRange, float endRange, float volume, float direction,
			int dirRange) throws Exception {
		renderer.selectRange(fromRange, endRange, volume, direction, dirRange);
	}


	/**
	 * Draws nothing until a display has been attached.
	 */
	public void render() throws Exception{
		if (display != null){
			fastRender();
			renderMessageBox();
		}
	}


	private void renderMessageBox() throws Exception {
		if (messageBox != null)
			messageBox.render(display);
	}


	public void fastRender() {
		renderer.flush();
		if (status != null)
			status.flush();
	}
	
	/**
	 * Clears both the selector and the twister and deselects every word, so the renderer redraws
	 * without highlights.
	 */
	public void hideSelectedMenu() throws Exception{
		twister = null;
		selector = null;
		renderer.deselectAll();
		renderer.render();
	}


	public void shareSelection() throws Exception {
		FoliantActivity.share(renderer.getBook().title, getSelectedText());
	}


	public void copySelectedtext() throws Exception {
		FoliantActivity.copyToClipboard(getSelectedText());
	}


	public void saveQuote() throws Exception {
		// The quote is stored at the position of the first selected word.
		renderer.getBook().addQuote(getSelectedText(), renderer.getFirstSelectedWord().position);
		
	}


	public void openInWiki() throws Exception {
		String search = "http://wikipedia.org/wiki/";
		String lang = renderer.getBook().lang;
		if (lang != null && !lang.trim().equals(""))
			search = "http://"+lang+".wikipedia.org/wiki/";
		FoliantActivity.openURL(search+URLEncoder.encode(getSelectedText()));
	}


	public void search() throws Exception{
		String text = getSelectedText();
		final Viewable viewable = this;
		// The dialog is prefilled with the selected text. In the callback, a null or empty answer
		// does nothing. Otherwise the query is lowercased and searched: hits are shown in the
		// renderer, and no hits opens a message box.
		InputDialog.showDialog(I18N.get(R.string.search), "Input value", text, 1, new InputDialogEvent(){
			public void execute(String result) throws Exception{
				hideToolbar();
				if (result != null && !"".equals(result)){
					SearchResult answer = new TextSearchManager().search(renderer.getBook(), result.toLowerCase().toCharArray());
					if (answer.hasResults()){
						renderer.setSearchResult(answer);
						renderer.render();
						display.flushGraphics();
					} else{
						MessageBox messageBox = new MessageBox(viewable);
						messageBox.setTitle(I18N.get(R.string.noResultsFund));
						messageBox.setText(I18N.get(R.string.noResultsFundFor, result.toLowerCase()));
						messageBox.setButtonText1("OK");
						showMessageBox(messageBox);						
					}
				}
			}
			
		});
	}


	/**
	 * Any previous box is cleared first; the new one is stored after show and then painted over
	 * the page by render.
	 */
	public void showMessageBox(MessageBox messageBox) throws Exception {
		hideMessageBox();
		messageBox.show(display);
		this.messageBox = messageBox;
		render();
	}


	public void hideMessageBox() throws Exception {
		messageBox = null;
		render();
	}


	private boolean messageBoxOnScreen() {
		return messageBox != null;
	}


	public void rotate(int rotate) throws Exception {
		// The toolbar is hidden first, and the new orientation is saved as the book rotation
		// before it is applied.
		hideToolbar();
		SettingsManager.instance.getSettings().rotateBook = rotate;
		SettingsManager.instance.saveSettings();
		RotateManager.rotate(rotate);
	}	

}
