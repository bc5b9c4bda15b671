/*
 * Contract through which a PageView hands drawing and input to a content client. attach and detach
 * bind the client to a canvas. onStart, onShow and onSizeChanged drive setup and layout, and the
 * on* methods deliver key and touch events. getWidth2 and getHeight2 report the drawing area. In
 * both implementations shown, setClip marks a canvas region for redraw.
 */
package com.velsator.reader;

import com.velsator.epub.EpubException;

import java.io.IOException;

import org.json.JSONException;

/**
 * This interface describes actions
 * that should be implemented by clients using
 * the {@see PageView} to get its content
 */
public interface PageSurface {
    
	public void onSizeChanged() throws IOException, IllegalAccessException, InstantiationException;

	public void onKeyDown(int keyCode) throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException;

	public void onPress(int x, int y) throws IOException, IllegalAccessException, InstantiationException;

	public void setClip(int minX, int minY, int maxX, int maxY);

	/**
	 * Both implementations shown store the canvas, and most of their methods use it without
	 * checking, so attach has to come first.
	 */
	public void attach(PageView canvas);

	/**
	 * ReaderController also closes its document here and drops it, so it can't be used afterwards.
	 */
	public void detach();

	public void onDrag(int x, int y) throws IOException, IllegalAccessException, InstantiationException;

	/**
	 * In ReaderController this applies the book's rotation; in BlankPageController it draws the
	 * background.
	 */
	public void onShow() throws IOException, IllegalAccessException, InstantiationException;

	public void onRelease(int x, int y) throws IOException, IllegalAccessException, InstantiationException;

	public int getWidth2();

	public void onClick(int x, int y) throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException;

	public int getHeight2();

	public void onLongPress(int x, int y) throws IOException, IllegalAccessException, InstantiationException, InterruptedException;

	/**
	 * BlankPageController returns null here even while attached.
	 */
	public PageView getCanvas();

	public void refresh() throws IOException, IllegalAccessException, InstantiationException;

	public void clearOverlay() throws IOException, IllegalAccessException, InstantiationException;

	/**
	 * BlankPageController starts its delayed callback here; ReaderController does nothing.
	 */
	public void onStart();

}
