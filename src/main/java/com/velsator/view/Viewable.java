/*
 * Contract that every screen fulfils so the base display can pass it size changes, touch and key
 * events, render requests and show and hide calls.
 */
package com.velsator.view;

public interface Viewable {

	public abstract BaseDisplay getDisplay();

	public abstract void sizeChanged() throws Exception;

	public abstract void pointerPressed(int x, int y) throws Exception;

	public abstract void pointerDragged(int x, int y) throws Exception;

	public abstract void pointerReleased(int x, int y) throws Exception;

	public abstract void hide();

	/**
	 * Gives the view the display it draws on; getDisplay returns it, and size queries read from
	 * it.
	 */
	public abstract void setBaseDispaly(BaseDisplay baseDispaly);

	public abstract void show() throws Exception;

	public abstract void keyPressed(int keyCode) throws Exception;

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract void render() throws Exception;

	public abstract void flushGraphics(int x, int y, int width, int height);

	public abstract void click(int x, int y) throws Exception;

	public abstract void hold(int x, int y) throws Exception;

	public abstract void hideMessageBox() throws Exception;



}
