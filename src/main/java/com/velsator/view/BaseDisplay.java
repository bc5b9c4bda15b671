package com.velsator.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.velsator.managers.ErrorManager;
import com.velsator.menu.ReturnEvent;
import com.velsator.utils.Utils;

/**
 * The base display that handles all device related drawing operations and user inputs.
 * 
 */
public class BaseDisplay extends SurfaceView implements View.OnTouchListener, SurfaceHolder.Callback, View.OnKeyListener {

	private int rotate = 0;

	private int[] xHistory = new int[2];
	private int[] yHistory = new int[2];

	private int dragArea = 30;

	private Viewable viewable;
	private Viewable previousView;

	private int pressX;
	private int pressY;
	private boolean allowClick = false;
	private boolean allowDrugging;

	private Bitmap bitmap;
	private Canvas canvas;
	private int height;
	private int width;
	private boolean rotationChanged = false;

	private Matrix matrix = new Matrix();
	private Object eventResult;
	private boolean running;

	private long holdRand = 0;
	private boolean allowHold = false;
	private Activity context;

	/**
	 * The constructor used by this system. Probably, you dont have to use the constructor in any way. Remeber to call super before you do stuff.
	 * 
	 * @throws Exception
	 *             if there where problems getting the right display parameters
	 */
	public BaseDisplay(Activity context) throws Exception {
		super(context);
		this.context = context;

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		Display display = context.getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		canvas = new Canvas(bitmap);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		setOnKeyListener(this);
	}

	/**
	 * Returns the current viewable
	 * 
	 * @return the current viewable
	 */
	public Viewable getViewable() {
		return viewable;
	}

	/**
	 * Rotates the display by the given grades, you can use one of the four directions 0, 90, 180 or 270
	 * 
	 * @param grade
	 *            the grade to rotate to
	 * @throws Exception
	 *             parameters are in exception while rotating
	 * @see #getRotate
	 */
	public void rotate(int grade) throws Exception {
		rotate = grade;

		// Each rotation leaves one saved canvas state. It is popped first so that rotations never
		// stack.
		if (rotationChanged) {
			canvas.restore();
		}

		// Translates then rotates, so the rotated content stays within the bitmap. For example, at
		// 90 degrees the origin moves to the right edge and x runs downward.
		if (rotate == 90) {
			canvas.save();
			canvas.translate(getWidth(), 0);
			canvas.rotate(90);

			rotationChanged = true;
		} else if (rotate == 180) {
			canvas.save();
			canvas.translate(getWidth(), getHeight());
			canvas.rotate(180);
			rotationChanged = true;
		} else if (rotate == 270) {
			canvas.save();
			canvas.translate(0, getHeight());
			canvas.rotate(270);

			rotationChanged = true;
		} else {
			// Any angle other than 90, 180 or 270 is drawn unrotated, but the value is still
			// stored in rotate.
			rotationChanged = false;
		}

		viewable.sizeChanged();
	}

	/**
	 * Regenerates all parameters for the canvas, internal size and such (call this on size changes mostly)
	 * 
	 * @throws Exception
	 *             parameters are in exception while rotating
	 * @see #getRotate
	 */
	public void rotate() throws Exception {
		viewable.sizeChanged();
	}

	/**
	 * Returns the grade the display is rotated by, one of 0, 90, 180 or 270
	 * 
	 * @return the grade we are rotated in
	 * @see #rotate
	 */
	public int getRotate() {
		return rotate;
	}

	/**
	 * sets the current viewable, this viewable will be painted on the next paint execution
	 * 
	 * @param newViewable
	 *            the viewable you want to set to
	 * @throws Exception
	 *             parameters are in exception while rotating
	 */
	public void setViewable(Viewable newViewable, boolean processHold, int dragDelay) throws Exception {
		if (viewable != null) {
			viewable.hide();
		}

		allowClick = false;
		allowDrugging = false;

		viewable = newViewable;

		// Paints the whole backbuffer black, so nothing from the previous viewable remains behind
		// the new one.
		fillRect(0, 0, getWidth(), getHeight(), 0xff000000);

		viewable.setBaseDispaly(this);
		viewable.show();
		// Clears the running flag before rendering, so an earlier long operation does not keep
		// showing its loading animation over the new view.
		running = false;
		viewable.render();
		flushGraphics();

	}

	@Override
	public void onDraw(Canvas canvas) {

		canvas.drawBitmap(bitmap, matrix, null);

	}

	/**
	 * Returns the x coord of the last drag or touchstart last=0 or before last=1
	 * 
	 * @param last
	 *            0 or 1
	 * @return the coord at 0 or 1 recalculated with the rotation
	 */
	public int getxHistory(int last) {
		return xHistory[last];
	}

	/**
	 * Returns the y coord of the last drag or touchstart last=0 or before last=1
	 * 
	 * @param last
	 *            0 or 1
	 * @return the coord at 0 or 1 recalculated with the rotation
	 */
	public int getyHistory(int last) {
		return yHistory[last];
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Converts raw surface coordinates into the rotated space. For example, at 90 degrees a
		// touch at raw (100, 40) becomes x = 40, y = getDisplayHeight() - 100.
		final int pointerX = getAntiRotateX((int) event.getX(), (int) event.getY());
		final int pointerY = getAntiRotateY((int) event.getX(), (int) event.getY());

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			try {
				previousView = viewable;
				allowDrugging = false;
				allowClick = true;
				allowHold = true;
				pressX = pointerX;
				pressY = pointerY;
				viewable.pointerPressed(pointerX, pointerY);

				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						// Each press stamps a new token. hold() only acts if the token is
						// unchanged after the 350 ms sleep, so a newer press makes an older
						// pending hold do nothing.
						holdRand = System.currentTimeMillis();
						long rand = holdRand;
						try {
							// The hold delay is 350 ms. An interrupt only shortens the wait, and
							// hold() is still called afterwards.
							Thread.sleep(350);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						try {
							hold(rand);

						} catch (Exception e) {
							ErrorManager.showError(e, null);
						}
					}
				});
				t.start();

				xHistory[1] = xHistory[0];
				yHistory[1] = yHistory[0];
				xHistory[0] = pointerX;
				yHistory[0] = pointerY;

			} catch (Exception ex) {
				ErrorManager.showError(ex, "Occured on user action");
				ex.printStackTrace();
			}
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// A drag starts only once the pointer leaves a 30 px box around the press point. After
			// that, every move counts as a drag, even if the pointer returns inside the box.
			if ((Math.abs(pressX - pointerX) > dragArea) || (Math.abs(pressY - pointerY) > dragArea)
					|| allowDrugging) {

				// Once dragging, the release is not treated as a click and no hold fires.
				allowClick = false;
				allowDrugging = true;
				allowHold = false;
				try {
					viewable.pointerDragged(pointerX, pointerY);
				} catch (Exception ex) {
				}
				xHistory[1] = xHistory[0];
				yHistory[1] = yHistory[0];
				xHistory[0] = pointerX;
				yHistory[0] = pointerY;

			}
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			try {
				allowHold = false;
				allowDrugging = false;
				if (allowClick) {
					// Marks a long operation as pending, so an executeLongoperation started by
					// this click shows the loading animation.
					running = true;
					viewable.click(pressX, pressY);
				}

				// pointerReleased is skipped when the press or click handler swapped in another
				// viewable, so the new view never gets a release without a press.
				if (previousView.equals(viewable)) {
					viewable.pointerReleased(pointerX, pointerY);
					xHistory[1] = xHistory[0];
					yHistory[1] = yHistory[0];
					xHistory[0] = pointerX;
					yHistory[0] = pointerY;

				}
			} catch (Exception ex) {
				ErrorManager.showError(ex, "Occured on user action");
				ex.printStackTrace();
			}
		}

		return true;
	}

	private int currentFrame = 0;

	/**
	 * Executes a longoperation while trying to keep the ui running :-), this is not guaranteed.
	 * 
	 * @param event
	 *            the event to execute
	 * @return the result of the operation, you have to cast it to the type you want to use
	 * @throws InterruptedException
	 *             if we cant wait by sleep anymore
	 */
	public Object executeLongoperation(final ReturnEvent event) throws InterruptedException {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Runs the event on a worker thread while the caller polls every 50 ms. The
					// finally block clears running even when execute throws, so the wait loop
					// always ends.
					eventResult = event.execute();
					running = false;
				} catch (Exception e) {
					ErrorManager.showError(e, null);
				} finally {
					running = false;
				}

			}
		});
		eventResult = null;
		running = true;
		t.start();
		long starttime = System.currentTimeMillis();
		// The loop waits while running is true, which stays set until the worker finishes.
		while (running) {
			/** Just wait for completion */
			Thread.sleep(50);
			// The animation appears only after 500 ms, so short operations never flash the loading
			// box.
			if (System.currentTimeMillis() - starttime > 500) {
				/** Only show the loading animation once the operation takes longer than half a second */
				if (running) {
					/** Refresh the running animation */
					currentFrame++;
					if (currentFrame >= Utils.getLoadingFrameLength()) {
						currentFrame = 0;
					}

					showLoading();
					Bitmap img = Utils.getLoadingFrame(currentFrame);
					// Flushes the loading box, which is 10 px of padding around the frame on each
					// side, plus one extra pixel, so its stroked border is included in the dirty
					// area.
					flushGraphics((getWidth() - img.getWidth()) / 2 - 10,
							(getHeight() - img.getHeight()) / 2 - 10, img.getWidth() + 21, img.getHeight() + 21);
				}
			}
		}
		return eventResult;
	}

	private synchronized void showLoading() {
		Bitmap img = Utils.getLoadingFrame(currentFrame);
		int x = ((getWidth() - img.getWidth()) / 2) - 10;
		int y = ((getHeight() - img.getHeight()) / 2) - 10;
		fillRect(x, y, img.getWidth() + 20, img.getHeight() + 20, 0xffffffff);
		drawRect(x, y, img.getWidth() + 20, img.getHeight() + 20, 0xff555555);
		drawImage(img, x + 10, y + 10);

	}

	protected void hold(long holdCheckRand) {
		try {
			// Runs hold only for the latest press, and only while no drag or release has happened
			// since.
			if (holdCheckRand == holdRand && allowHold && viewable != null) {
				allowDrugging = false;
				allowClick = false;
				viewable.hold(pressX, pressY);
			}

			allowHold = false;
		} catch (Exception ex) {
			ErrorManager.showError(ex, "Occured on user action hold");
			ex.printStackTrace();
		}

	}

	/**
	 * Maps a rotated coordinate to raw surface space, the inverse of getAntiRotateX/Y.
	 * flushGraphics(int,...) uses it to find the dirty rectangle.
	 */
	private int getRotateX(int oldX, int oldY) {
		return rotate == 90 ? getDisplayHeight() - oldY
				: rotate == 180 ? getDisplayWidth() - oldX : rotate == 270 ? oldY
						: oldX;
	}

	private int getRotateY(int oldX, int oldY) {
		return rotate == 90 ? oldX
				: rotate == 180 ? getDisplayHeight() - oldY : rotate == 270 ? getDisplayWidth()
						- oldX
						: oldY;
	}

	/**
	 * Maps a raw touch coordinate into the rotated drawing space, the same space that
	 * getDisplayWidth/Height describe.
	 */
	private int getAntiRotateX(int oldX, int oldY) {
		return rotate == 90 ? oldY
				: rotate == 180 ? getDisplayWidth() - oldX : rotate == 270 ? getDisplayWidth()
						- oldY
						: oldX;
	}

	private int getAntiRotateY(int oldX, int oldY) {
		return rotate == 90 ? getDisplayHeight() - oldX
				: rotate == 180 ? getDisplayHeight() - oldY : rotate == 270 ? oldX : oldY;
	}

	/**
	 * Flush graphics, this shows the "backbuffer" on screen
	 */
	public void flushGraphics() {
		synchronized (this) {
			Canvas canvas = getHolder().lockCanvas();
			if (canvas != null) {
				synchronized (getHolder()) {
					onDraw(canvas);
				}
				getHolder().unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Flush graphics, this shows the given area of the "backbuffer" on screen
	 */
	public void flushGraphics(int x, int y, int width, int height) {
		synchronized (this) {
			Rect rect = null;
			// Turns the rotated rectangle into a raw one. At 90 degrees, width and height swap and
			// the rectangle extends left of the mapped corner, because x runs downward on screen.
			if (rotate == 90) {
				rect = new Rect(getRotateX(x, y) - height, getRotateY(x, y), getRotateX(x, y), getRotateY(x, y) + width);
			} else if (rotate == 180) {
				rect = new Rect(getRotateX(x, y) - width, getRotateY(x, y) - height, getRotateX(x, y), getRotateY(x, y));
			} else if (rotate == 270) {
				rect = new Rect(getRotateX(x, y), getRotateY(x, y) - width, getRotateX(x, y) + height, getRotateY(x, y));
			} else {
				rect = new Rect(x, y, x + width, y + height);
			}
			// lockCanvas may enlarge the rectangle, but onDraw repaints the whole bitmap, so any
			// extra area is still correct.
			Canvas canvas = getHolder().lockCanvas(rect);
			if (canvas != null) {
				synchronized (getHolder()) {
					onDraw(canvas);
				}
				getHolder().unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Returns the active display width
	 * 
	 * @return the width the display has
	 */
	public int getDisplayWidth() {
		// At 90 and 270 degrees, width and height swap, so viewables see a portrait layout on a
		// landscape bitmap and vice versa.
		return (rotate == 0 || rotate == 180 || rotate == 12345) ? width : height;
	}

	/**
	 * Returns the active display height
	 * 
	 * @return the height the display has
	 */

	public int getDisplayHeight() {
		return (rotate == 0 || rotate == 180 || rotate == 12345) ? height : width;
	}

	/**
	 * Fills the rectangle or square in the given color on the backbuffer
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param color
	 */
	public void fillRect(int x, int y, int width, int height, int color) {
		Paint p = new Paint();
		p.setColor(color);
		drawRect(x, y, width, height, p);
	}

	/**
	 * Draws a rectangle or square outline in the given color on the backbuffer
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param color
	 */
	public void drawRect(float x, float y, float width, float height, int color) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(color);
		drawRect(x, y, width, height, p);
	}

	private void drawRect(float x, float y, float width, float height, Paint p) {
		canvas.drawRect(x, y, x + width, y + height, p);
	}

	/**
	 * Fills the roundRect square in the given color on the backbuffer
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param radius
	 * @param color
	 */
	public void fillRoundRect(int x, int y, int width, int height, int radius, int color) {
		Paint p = new Paint();
		p.setColor(color);
		drawRoundRect(x, y, width, height, radius, p);
	}

	/**
	 * Draws a roundRect square outline in the given color on the backbuffer
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param radius
	 * @param color
	 */
	public void drawRoundRect(float x, float y, float width, float height, int radius, int color) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(color);
		drawRoundRect(x, y, width, height, radius, p);
	}

	private void drawRoundRect(float x, float y, float width, float height, int radius, Paint p) {
		canvas.drawRoundRect(new RectF(x, y, x + width, y + height), radius, radius, p);
	}

	/**
	 * Sets the area that will be filled when using paint methods
	 * 
	 * @param x
	 *            left edge
	 * @param y
	 *            top edge
	 * @param x2
	 *            right edge
	 * @param y2
	 *            bottom edge
	 */
	public void setClip(int x, int y, int x2, int y2) {
		// Clips the backbuffer until the clip is undone. Wrap calls to this in
		// rememberClip/rollbackClip.
		canvas.clipRect(x, y, x2, y2);
	}

	/**
	 * Draws a line on the backbuffer
	 * 
	 * @param x
	 *            x coord of the line start
	 * @param y
	 *            y coord of the line start
	 * @param x2
	 *            x coord of the line end
	 * @param y2
	 *            y coord of the line end
	 * @param color
	 *            the color it should be drawn in
	 */
	public void drawLine(int x, int y, int x2, int y2, int color) {
		Paint p = new Paint();
		p.setColor(color);
		canvas.drawLine(x, y, x2, y2, p);
	}

	/**
	 * Draws the given image at the point indicated by x, y, nothing is drawn if the image is null
	 * 
	 * @param image
	 *            the image which should be drawn
	 * @param x
	 *            x coord of the image position
	 * @param y
	 *            y coord of the image position
	 */
	public void drawImage(Bitmap image, int x, int y) {
		if (image != null) {
			canvas.drawBitmap(image, x, y, null);
		}
	}

	/**
	 * Draws the given image at the point indicated by x, y with the given paint
	 * 
	 * @param image
	 *            the image which should be drawn
	 * @param x
	 *            x coord of the image position
	 * @param y
	 *            y coord of the image position
	 */
	public void drawImage(Bitmap image, int x, int y, Paint paint) {
		canvas.drawBitmap(image, x, y, paint);
	}

	/**
	 * Draws the given string at the point indicated by x, y, where y is the top of the text
	 * 
	 * @param txt
	 *            the string which should be drawn
	 * @param x
	 *            x coord of the position
	 * @param y
	 *            y coord of the position
	 */
	public void drawString(String txt, int x, int y, TextPaint paint) {

		// y is the top of the text, so the baseline is placed at textSize - descent below it.
		canvas.drawText(txt, x, y + paint.getTextSize() - paint.getFontMetrics().descent, paint);
	}

	/**
	 * Draws the given path
	 * 
	 * @param path
	 *            the path to draw
	 * @param paint
	 *            the color etc for the path
	 */
	public void drawPath(Path path, Paint paint) {
		canvas.drawPath(path, paint);
	}

	/**
	 * Draws a circle at the given position
	 * 
	 * @param x
	 *            the x coord
	 * @param y
	 *            the y coord
	 * @param radius
	 *            the radius of the circle
	 * @param paint
	 *            the color
	 */
	public void drawCircle(float x, float y, float radius, Paint paint) {
		canvas.drawCircle(x, y, radius, paint);
	}

	/**
	 * Remembers the current clipsize, needed for {@link #rollbackClip()}
	 */
	public void rememberClip() {
		// Pushes onto the same canvas save stack that rotation uses, so every call must be paired
		// with rollbackClip. Otherwise the next rotate() pops the wrong state.
		canvas.save();
	}

	/**
	 * Restores the last used clipping if {@link #rememberClip()} was called before
	 */
	public void rollbackClip() {
		canvas.restore();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		flushGraphics();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		flushGraphics();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * Closes the app
	 */
	public void closeApp() {
		this.context.finish();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		try {

			// Keys reach the viewable on release rather than on press. All key events are
			// consumed.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				viewable.keyPressed(keyCode);
			}

		} catch (Exception ex) {
			ErrorManager.showError(ex, "Occured on user action");
		}
		return true;
	}
}
