/*
 * Renders a one-line status strip into an offscreen bitmap and copies it onto the page view at
 * centerX, centerY. The constructor loads the skin bitmaps and measures sample time and percent
 * strings for layout. In text mode, draw paints the profile background, the reading progress as
 * text and as a bar, the clock, and a battery icon filled by charge level. setProgress only stores
 * the value, so the new value appears at the next draw. The buffer is sized from width and height
 * on the first draw and reused afterwards.
 */
package com.velsator.radialmenu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import com.velsator.FoliantActivity;
import com.velsator.config.BitmapLoader;
import com.velsator.config.Fonts;
import com.velsator.config.GraphicsUtils;
import com.velsator.reader.PageView;
import com.velsator.library.StyleManager;

import java.util.Calendar;
import java.util.Date;

public final class StatusBar {
	/**
	 * draw paints content only in text mode; in any other mode it pushes the buffer unchanged.
	 */
	private static int MODE_SMALL = 1;
	public static int MODE_TEXT  = 2;
	
	public int centerX;
	public int centerY;
	private int width;
	public int height;
	
	private int mode = MODE_TEXT;
	private int tipWidth = 100;
		
	private Bitmap buffer;
	private Bitmap statusLeft;
	private Bitmap statusMiddle;
	private Bitmap statusRight;
	private Bitmap statusScroll;
	private Bitmap tipLeft;
	private Bitmap tipRight;
	private Bitmap tipMiddle;
	private Bitmap tipAlt;
	private Bitmap scrollButton;
	private Bitmap battery;
	private Bitmap batteryDark;
	private Canvas canvas;
	
	private long  lastToggleTime;
	private boolean  blinkOn  = true;
	private TextPaint textPaint = GraphicsUtils.createPaint(Fonts.defaultTypeface, Fonts.styleNormal, 16);
	private TextPaint smallPaint;
	private PageView  host;
	private Calendar calendar  = Calendar.getInstance();
	private double   progress;
	private int timeWidth;
	private int percentWidth;
	private boolean dirty = false;
	
	public StatusBar(final PageView host, final int screenWidth, final int mode) {
		this.host = host;
		width = screenWidth;
		lastToggleTime = System.currentTimeMillis();
		this.mode    = mode;
		// Only the two known modes set a height; any other mode leaves it at 0.
		if (mode == MODE_SMALL)
			height = 50;
		if (mode == MODE_TEXT)
			height = (int)textPaint.getTextSize();

		statusLeft   = BitmapLoader.load("status_left");
		statusMiddle = BitmapLoader.load("status_middle");

		statusRight  = BitmapLoader.loadStretched("status_right", 56);

		// The scroll strip is stretched to fill the screen width left after the left, middle and
		// right pieces.
		statusScroll = BitmapLoader.loadStretched("status_scroll", screenWidth - statusLeft.getWidth() - statusMiddle.getWidth() - statusRight.getWidth());
		tipLeft      = BitmapLoader.load("status_tip_l");
		tipRight     = BitmapLoader.load("status_tip_r");
		// The middle tip piece is stretched to fill the 100-pixel tip width between its two end
		// pieces.
		tipMiddle    = BitmapLoader.loadStretched("status_tip_m", tipWidth - (tipLeft.getWidth() + tipRight.getWidth()));
		
		tipAlt       = BitmapLoader.load("status_tip_a");
		scrollButton = BitmapLoader.load("scroll_button");
		battery = BitmapLoader.load("battery");
		batteryDark = BitmapLoader.load("battery_dark");
		smallPaint = GraphicsUtils.createPaint(Fonts.defaultTypeface, Fonts.styleNormal, 22);
		
		// These measured widths fix the slots for the clock and the percentage, and the progress
		// bar's position and length are laid out between them.
		timeWidth = (int)textPaint.measureText("00:00");
		percentWidth = (int)textPaint.measureText("99,9%");
	}
	
	public void draw() throws IllegalAccessException, InstantiationException {

		if (buffer == null)
		{
			buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(buffer);
		}
				
		double currentProgress = progress;
		
		// blinkOn flips at most once every 3 seconds, and only when draw runs.
		if (System.currentTimeMillis() - lastToggleTime > 3000)
		{
			lastToggleTime = System.currentTimeMillis();
			blinkOn = !blinkOn;
		}

		String progressText = String.valueOf(GraphicsUtils.truncate(currentProgress, 1)) + "%";
		
		calendar.setTime(new Date());
		int hours   = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		// Hours and minutes are padded to two digits, so 9:05 becomes "09:05".
		String time = (hours  > 9 ? String.valueOf(hours)  : "0" + hours)  + ":" +
					  (minutes > 9 ? String.valueOf(minutes) : "0" + minutes);
		
		// The text size is used both as the text baseline offset and as the height of the
		// background fill.
		int centerOffset = (int)textPaint.getTextSize();

		// The battery icon's bar and its color use the activity's integer level, while the text and
		// progress bar use the reading progress given to setProgress.
		int batteryLevel =  FoliantActivity.getBatteryLevel();
		// The battery bar is up to 12 pixels tall: level 50 gives 6, level 100 gives 12.
		int bar = (batteryLevel * 12) / 100;
		int color = StyleManager.INSTANCE.getActiveProfile().backgroundColor;
		// The fill is green above 60, yellow above 25, and red at 25 or below.
		int fillColor = batteryLevel > 60 ? 0xFF99BB44 : batteryLevel >  25 ? 0xFFF6CB04 : 0xFFCC3333; 
		
		if (mode == MODE_TEXT)
		{
			Paint tmp = new Paint();
			tmp.setColor(color);
			tmp.setStyle(Paint.Style.FILL);
			canvas.drawRect(0,0,width,centerOffset,tmp);
			textPaint.setColor(StyleManager.INSTANCE.getActiveProfile().textStyle.getFont().getColor());
			canvas.drawText(progressText, 1, centerOffset - textPaint.getFontMetrics().descent, textPaint);
			canvas.drawText(time, width - batteryDark.getWidth() - timeWidth - 4, centerOffset - textPaint.getFontMetrics().descent, textPaint);
			
			// The bar starts 4 pixels after the percent slot, and its length is what remains
			// before the clock and battery. Progress is cut to an int here.
			BitmapLoader.drawProgressBar(canvas, percentWidth + 4, (height/2) - 3, width - timeWidth - batteryDark.getWidth() - percentWidth - 10, (int)this.progress, color);
			canvas.drawBitmap(batteryDark, width - batteryDark.getWidth() - 2, 0, null);
			tmp.setColor(fillColor);
			// The fill grows up from y 15: with bar 6 the rectangle spans y 9 to 15, inset one
			// pixel on each side of the dark battery icon.
			canvas.drawRect(width - batteryDark.getWidth() - 1, 12 - bar + 3, width - batteryDark.getWidth() - 1 + (batteryDark.getWidth() - 2), 12 - bar + 3 + bar, tmp);
		}
		
		pushBitmap();
	}
	
	public void setProgress(final double value) {
		progress = value;
	}

	/**
	 * Needs a prior draw, since the buffer is created there.
	 */
	public void pushBitmap() {
		host.drawBitmap(buffer, centerX, centerY);
	}
}
