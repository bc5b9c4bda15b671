/*
 * Renders pages into an off-screen RGB_565 bitmap the size of the display and copies it onto the
 * SurfaceView, either whole through redraw or as a dirty rectangle through invalidateRect. setPage
 * attaches one PageSurface at a time, and that page gets key, press, drag, click, long-press and
 * release callbacks in page coordinates. onTouch turns screen coordinates into page coordinates
 * for the current rotation. All drawing helpers write to one shared canvas, whose save stack also
 * holds the rotation transform. waitForValue blocks its caller while a worker runs and shows a
 * centred spinner, with the busy flag shared between them.
 */
package com.velsator.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.velsator.config.GraphicsUtils;
import com.velsator.events.ValueSource;
import com.velsator.library.BrightnessController;

import java.io.IOException;

public final class PageView extends SurfaceView implements SurfaceHolder.Callback, View.OnKeyListener, View.OnTouchListener {
	
	private Activity activity;
	
	private PageSurface currentPage;
	private PageSurface pressedPage;

	private int viewWidth;
	private int viewHeight;

	private Bitmap buffer;
	private Canvas canvas;

	private int rotation = 0;
	/**
	 * Index 0 holds the latest recorded touch point and index 1 the one before it.
	 */
	private int[] touchX = new int[2];
	private int[] touchY = new int[2];

	/**
	 * A move counts as a drag only once it leaves a 30-pixel box around the press. A press at
	 * (100,100) followed by a move to (120,135) drags, since 35 > 30.
	 */
	private int touchSlop = 30;
	private boolean tapPending = false;
	private boolean rotated = false;
	private Matrix matrix = new Matrix();
	/**
	 * Incremented on every press, so a long-press timer from an earlier press holds an older token
	 * and onLongPressTimeout ignores it.
	 */
	long pendingToken = 0;
	private boolean longPressArmed = false;
	private int spinnerFrame = 0;
	private int downX;
	private int downY;
	private boolean moved;

	public PageView(Activity activity) {

		super(activity);
		this.activity = activity;
		this.getHolder().addCallback(this);

		Display display = activity.getWindowManager().getDefaultDisplay();
		viewWidth = display.getWidth();
		viewHeight = display.getHeight();

		buffer = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
		canvas = new Canvas(buffer);

		setFocusable(true);
		setFocusableInTouchMode(true);

		this.setOnTouchListener(this);
		this.setOnKeyListener(this);
	}

	private int rotateX(int x, int y) {

		// Maps a page point to screen space for invalidateRect. At 180 degrees, (x, y) becomes
		// (logicalWidth - x, logicalHeight - y).
		return rotation == 90 ? getLogicalHeight() - y : rotation == 180 ? getLogicalWidth() - x : rotation == 270 ? y : x;
	}

	private void fillRect(float left, float top, float width, float height, Paint paint) {

		canvas.drawRect(left, top, left + width, top + height, paint);
	}

	private int rotateY(int x, int y) {

		return rotation == 90 ? x : rotation == 180 ? getLogicalHeight() - y : rotation == 270 ? getLogicalWidth() - x : y;
	}

	private synchronized void drawSpinnerFrame() {

		Bitmap frame = GraphicsUtils.getFrame(spinnerFrame);
		// Centres a box 20 pixels larger than the frame. With a 480-wide view and a 64-wide frame,
		// xx = (480 - 64) / 2 - 10 = 198 and the bitmap sits at 208.
		int xx = ((getWidth() - frame.getWidth()) / 2) - 10;
		int yy = ((getHeight() - frame.getHeight()) / 2) - 10;

		drawColorRect(xx, yy, frame.getWidth() + 20, frame.getHeight() + 20, 0xffffffff);
		strokeRect(xx, yy, frame.getWidth() + 20, frame.getHeight() + 20);
		drawBitmap(frame, xx + 10, yy + 10);
	}

	public final int getLastTouchX() {
		return touchX[0];
	}

	Object result;
	boolean busy;

	// Runs the source on a worker thread and animates the loading frame until it finishes.
	public final Object waitForValue(ValueSource source) throws InterruptedException {

		// LoaderTask sets result and clears busy through refreshView; this thread polls every 50 ms.
		busy = true;
		new Thread(new LoaderTask(this, source)).start();

		long startTimeStamp = System.currentTimeMillis();

		while (busy) {
			Thread.sleep(50);
			long now = System.currentTimeMillis();
			// Nothing is drawn during the first 500 ms, so a quick load shows no spinner. After
			// that, each 50 ms poll shows the next frame.
			if (now - startTimeStamp > 500 && busy) {
				spinnerFrame++;
				// spinnerFrame wraps around to 0 once it reaches the number of frames.
				if (spinnerFrame >= GraphicsUtils.frameCount()) {
					spinnerFrame = 0;
				}

				drawSpinnerFrame();

				Bitmap frame = GraphicsUtils.getFrame(spinnerFrame);

				int xx = ((getWidth() - frame.getWidth()) / 2) - 10;
				int yy = ((getHeight() - frame.getHeight()) / 2) - 10;

				// The dirty rectangle is one pixel wider and taller than the box drawn by
				// drawSpinnerFrame, so its right and bottom outline falls inside.
				invalidateRect(xx, yy, frame.getWidth() + 21, frame.getHeight() + 21);
			}
		}

		return result;
	}

	static void refreshView(PageView view) {
		// Clearing busy ends the polling loop in waitForValue at its next 50 ms check.
		view.busy = false;
	}

	public final void strokeRect(float left, float top, float width, float height) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xff555555);
		fillRect(left, top, width, height, paint);
	}

	public final void drawCircle(float x, float y, float radius, Paint paint) {
		canvas.drawCircle(x, y, radius, paint);
	}

	public final void applyRotation(int rotation) throws IOException, IllegalAccessException, InstantiationException {

		this.rotation = rotation;

		// A previous rotation left a saved state on the canvas, and restoring it first keeps
		// transforms from stacking across calls.
		if (rotated) {
			canvas.restore();
		}

		if (this.rotation == 90) {

			canvas.save();
			// Translating by the width before the 90-degree turn brings the rotated drawing back
			// onto the bitmap. 180 and 270 degrees use the matching corners.
			canvas.translate(getWidth(), 0);
			canvas.rotate(90);
			rotated = true;
		} else if (this.rotation == 180) {
			canvas.save();
			canvas.translate(getWidth(), getHeight());
			canvas.rotate(180);
			rotated = true;
		} else if (this.rotation == 270) {
			canvas.save();
			canvas.translate(0, getHeight());
			canvas.rotate(270);
			rotated = true;
		} else {
			rotated = false;
		}

		// currentPage must already have been set through setPage, since onSizeChanged is called on
		// it without a null check.
		currentPage.onSizeChanged();

	}

	public final void invalidateRect(int left, int top, int width, int height) {
		synchronized (this) {

		// Converts the page-space rectangle to screen space. At 90 degrees, left 10, top 20, width
		// 30 and height 40 become Rect(LH - 60, 10, LH - 20, 40), where LH is getLogicalHeight().
		final Rect rect = rotation == 90 ? new Rect(rotateX(left, top) - height, rotateY(left, top), rotateX(left, top),
				rotateY(left, top) + width) : rotation == 180 ? new Rect(rotateX(left, top) - width, rotateY(left, top) - height,
				rotateX(left, top), rotateY(left, top)) : rotation == 270 ? new Rect(rotateX(left, top), rotateY(left, top) - width,
				rotateX(left, top) + height, rotateY(left, top)) : new Rect(left, top, left + width, top + height);

		// Only the dirty area is locked, and the canvas Android returns is clipped to it, so
		// copying the whole buffer in onDraw updates just that area.
		final Canvas c = getHolder().lockCanvas(rect);
		if (c != null) {

			synchronized (getHolder()) {
				onDraw(c);
			}
			getHolder().unlockCanvasAndPost(c);

		}
		}
	}

	public final void drawColorRect(int left, int top, int width, int height, int color) {

		Paint p = new Paint();
		p.setColor(color);
		fillRect(left, top, width, height, p);
	}

	protected final void onLongPressTimeout(long token) {
		try {
			if (token == pendingToken) {
				moved = false;
				tapPending = false;

				// The long press fires only if no drag or release has disarmed it in the meantime,
				// and it reports the press point rather than the latest position.
				if (longPressArmed && currentPage != null)
					currentPage.onLongPress(downX, downY);
				longPressArmed = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void drawBitmap(Bitmap bitmap, int x, int y) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, x, y, null);
		}
	}

	public final void drawBitmapPaint(Bitmap bitmap, int left, int top, Paint paint) {
		canvas.drawBitmap(bitmap, left, top, paint);

	}

	public final void drawPath(Path path, Paint paint) {

		canvas.drawPath(path, paint);

	}

	public final void setPage(PageSurface page) throws IOException, IllegalAccessException, InstantiationException {
		
		// The old page is detached first, and the black fill then wipes its drawing from the
		// buffer before the new page is attached.
		if (this.currentPage != null) {
			currentPage.detach();
		}
		this.tapPending = false;
		this.moved = false;
		this.currentPage = page;
		drawColorRect(0, 0, getWidth(), getHeight(), 0xff000000);
		currentPage.attach(this);
		currentPage.onShow();
		
		// Clearing busy here also ends any waitForValue loop that is still polling.
		busy = false;
		currentPage.refresh();

		
		redraw();
		currentPage.onStart();
	}

	public final void drawText(String text, int x, int y, TextPaint paint) {
		
		// Treats y as the top of the text and moves it to the baseline. With text size 20 and
		// descent 5, text at y = 100 is drawn on baseline 115.
		canvas.drawText(text, x, y + paint.getTextSize() - paint.getFontMetrics().descent, paint);
	}

	public final int getTouchY(int i) {
		return touchY[i];
	}

	public final void redraw() {
		
		synchronized (this) {
		final Canvas c = getHolder().lockCanvas();
		if (c != null) {
			synchronized (getHolder()) {

				onDraw(c);

			}
			getHolder().unlockCanvasAndPost(c);

		}}
	}

	public final void clipRect(int left, int top, int right, int bottom) {
		canvas.clipRect(left, top, right, bottom);
	}

	public final void drawLine(int x1, int y1, int x2, int y2, int color) {
		Paint p = new Paint();
		p.setColor(color);
		canvas.drawLine(x1, y1, x2, y2, p);
	}
	
	public final int getLogicalWidth() {
		// Width and height swap unless rotation equals BrightnessController's ROTATE_0, ROTATE_180
		// or ROTATE_AUTO.
		return rotation == BrightnessController.ROTATE_0 || rotation == BrightnessController.ROTATE_180 || rotation == BrightnessController.ROTATE_AUTO ? viewWidth : viewHeight;
	}
	
	public final int getLogicalHeight() {
		return rotation == BrightnessController.ROTATE_0 || rotation == BrightnessController.ROTATE_180 || rotation == BrightnessController.ROTATE_AUTO ? viewHeight : viewWidth;
	}
	
	public final void saveCanvas() {
		this.canvas.save();
	}
	
	public final void restoreCanvas() {
		this.canvas.restore();
	}
	
	public final void closeReader() {
		activity.finish();
	}
	
	@Override
	public final void onDraw(Canvas target) {
			
			target.drawBitmap(this.buffer, this.matrix, null);
			
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
		redraw();
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {

		redraw();

	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {

		try {
			if (event.getAction() == KeyEvent.ACTION_UP) {

				// Keys act on release but reach the page through onKeyDown, and returning true
				// consumes every key whether the page handled it or not.
				currentPage.onKeyDown(keyCode);
			}
		} catch (Exception e) {
		}
		return true;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		// Map screen coordinates into the rotated page coordinates.
		int x = (int) event.getX();
		int y = (int) event.getY();

		// At 180 degrees a raw touch (100, 200) becomes (LW - 100, LH - 200), with LW and LH the
		// logical width and height, while 90 and 270 degrees swap the axes.
		x = rotation == 90 ? y : rotation == 180 ? getLogicalWidth() - x : rotation == 270 ? getLogicalWidth() - y : x;

		// y briefly holds the raw x, which the 90- and 270-degree cases of the next assignment
		// need, while y0 keeps the raw y.
		y = (int) event.getX();
		int y0 = (int) event.getY();

		y = rotation == 90 ? getLogicalHeight() - y : rotation == 180 ? getLogicalHeight() - y0 : rotation == 270 ? y
				: y0;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			try {
				pressedPage = currentPage;
				moved = false;
				tapPending = true;
				longPressArmed = true;

				downX = x;
				downY = y;

				currentPage.onPress(x, y);
				// DelayedRedrawTask calls onLongPressTimeout later; a long press needs no
				// move past the slop before then.
				pendingToken++;
				new Thread(new DelayedRedrawTask(this)).start();
				touchX[1] = touchX[0];
				touchY[1] = touchY[0];

				touchX[0] = x;
				touchY[0] = y;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// Once moved is set, every later move drags even back inside the slop, and each drag
		// cancels both the pending tap and the long press.
		if (event.getAction() == MotionEvent.ACTION_MOVE
				&& (Math.abs(downX - x) > touchSlop || Math.abs(downY - y) > touchSlop || moved)) {
			tapPending = false;
			moved = true;

			longPressArmed = false;
			try {

				currentPage.onDrag(x, y);
			} catch (Exception e) {
			}

			touchX[1] = touchX[0];
			touchY[1] = touchY[0];
			touchX[0] = x;
			touchY[0] = y;

		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			try {
				longPressArmed = false;
				moved = false;
				if (tapPending) {
					// busy is raised before onClick, and if the click switches pages through
					// setPage, setPage clears it again.
					busy = true;
					currentPage.onClick(downX, downY);
				}

				// If the click replaced the page, the new page gets no release and the touch
				// history stays unchanged.
				if (pressedPage.equals(currentPage)) {
					currentPage.onRelease(x, y);

					touchX[1] = touchX[0];
					touchY[1] = touchY[0];

					touchX[0] = x;
					touchY[0] = y;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}

}
