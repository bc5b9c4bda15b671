/*
 * Draws a one-line reading status bar into an offscreen bitmap and hands that bitmap to the
 * BaseDisplay at (x, y). The bar holds the read percentage, a progress bar, the clock and a
 * battery gauge. The bitmap is created lazily by render from width and height, and setWidth drops
 * it so the next render rebuilds it at the new size. setType fixes height, and the bitmap keeps
 * whatever height it had when it was created. Drawing happens only for STATUS_SMALL; for any other
 * type render just pushes the existing bitmap again. move turns a touch x into a percentage
 * through getPointPosition.
 */
package com.velsator.view.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.text.TextPaint;

import com.velsator.FoliantActivity;
import com.velsator.managers.ProfileManager;
import com.velsator.utils.Font;
import com.velsator.utils.UI;
import com.velsator.utils.Utils;
import com.velsator.view.BaseDisplay;

import java.util.Calendar;
import java.util.Date;

public class BookViewStatus {
	
	/**
	 * setType gives STATUS_DRAGABLE a height of 50 and STATUS_SMALL a height equal to the font's
	 * text size.
	 */
	public static int STATUS_DRAGABLE = 1;
	public static int STATUS_SMALL = 2;
	
	private int type = STATUS_SMALL;
	
	private Bitmap bitmap;
	private Canvas canvas;
	
	/**
	 * i_scroll is scaled so that the left, middle, right and scroll images together span the full
	 * width.
	 */
	private Bitmap i_left,i_middle,i_right,i_scroll;
	private Bitmap s_left,s_middle,s_right,s_arrow;
	private Bitmap scroll_button,battery,battery_dark;
	
	private int tipWidth = 100;
	private TextPaint tipFont;
	
	public int x,y;
	public int height;
	private int width;
	private BaseDisplay display;
	/**
	 * Measured once from the sample strings "00:00" and "99,9%" so text, progress bar and clock
	 * get fixed slots.
	 */
	private int timeWidth,statusWidth;
	private double readPosition;
	
	/**
	 * Time of the last toggle in getStatusString, not the displayed clock.
	 */
	private long time;
	private boolean showPosition = true;
	
	private TextPaint font = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_NORMAL, 16);
	
	private Calendar calendar = Calendar.getInstance();
	
	public boolean shown=false;
	
	public double getReadPosition() {
		return readPosition;
	}

	public void setReadPosition(double readPosition) {
		this.readPosition = readPosition;
	}

	public int getType() {
		return type;
	}
	
	/**
	 * Only height changes here; the bitmap is sized from height solely in init.
	 */
	public void setType(int type){
		this.type = type;
		if(type==STATUS_DRAGABLE){
			height = 50;
		}
		if(type==STATUS_SMALL){
			height = (int) font.getTextSize();
		}
	}
	
	public void setWidth(int width){
		this.width = width;
		// The scroll image takes whatever width the three fixed parts leave. For example, width
		// 480 with parts 20, 30 and 56 wide gives 374.
		int scroll_width = width-i_left.getWidth()-i_middle.getWidth()-i_right.getWidth();
		i_scroll = UI.getImage("status_scroll", scroll_width);
		// Clearing the bitmap makes the next render recreate it at the new width.
		bitmap=null;
	}

	public BookViewStatus(BaseDisplay display,int width,int type){
		this.display = display;
		this.width = width;
		
		time = System.currentTimeMillis();
		// Field initializers run before this body, so font already exists when setType reads its
		// text size.
		setType(type);
		
		i_left = UI.getImage("status_left");
		i_middle = UI.getImage("status_middle");
		i_right = UI.getImage("status_right",56);

		int scroll_width = width-i_left.getWidth()-i_middle.getWidth()-i_right.getWidth();
		i_scroll = UI.getImage("status_scroll",scroll_width);

		s_left = UI.getImage("status_tip_l");
		s_right = UI.getImage("status_tip_r");
		// The tip's middle piece is stretched so that both caps plus the middle add up to
		// tipWidth.
		s_middle = UI.getImage("status_tip_m",tipWidth-(s_left.getWidth()+s_right.getWidth()));
		s_arrow = UI.getImage("status_tip_a");

		scroll_button = UI.getImage("scroll_button");
		
		battery = UI.getImage("battery");
		battery_dark = UI.getImage("battery_dark");
		
		tipFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_NORMAL, 22);
		
		timeWidth = (int)font.measureText("00:00");
		statusWidth = (int)font.measureText("99,9%");
	}
	
	public void render() throws Exception{
		if(bitmap==null) init();
		String str = getStatusString(readPosition);
		String time = getTime();
		int fontHeight = (int) font.getTextSize();
		
		int charge = FoliantActivity.getBatteryCharge();
		// Charge is scaled to a 0–12 pixel fill with integer division, so 75% gives 9.
		int batteryHeight = charge*12/100;
		
		int bgColor = ProfileManager.instance.getActiveProfile().backgroundColor;
		int bateryColor;
		// Three bands: above 60, from 26 to 60, and 25 or below.
		if(charge>60){
			bateryColor = 0xFF99BB44; 
		}else if(charge>25){
			bateryColor = 0xFFF6CB04;
		}else{
			bateryColor = 0xFFCC3333;
		}
		
		if(type==STATUS_SMALL){
			Paint paint = new Paint();
			paint.setColor(bgColor);
			paint.setStyle(Style.FILL);
			canvas.drawRect(0, 0, width, fontHeight, paint);
			font.setColor(ProfileManager.instance.getActiveProfile().text.getFont().getColor());
			// The baseline sits at fontHeight minus descent, so descenders stay inside the bar.
			canvas.drawText(str, 1, fontHeight-font.getFontMetrics().descent, font);
			canvas.drawText(time, width-battery_dark.getWidth()-timeWidth-4, fontHeight-font.getFontMetrics().descent, font);
			// The bar starts after the reserved percentage slot plus 4 px. Its width leaves room
			// for the clock, the battery and padding. The position is truncated to an int.
			UI.drawProgressBar(canvas, statusWidth+4,height/2-3,width-timeWidth-battery_dark.getWidth()-statusWidth-10,(int)readPosition,bgColor);
			canvas.drawBitmap(battery_dark, width-battery_dark.getWidth()-2, 0, null);
			paint.setColor(bateryColor);
			// The fill is anchored at y = 15 and grows upward by batteryHeight, inset 1 px inside
			// the battery image. Charge 75 spans y 6 to 15.
			canvas.drawRect(width-battery_dark.getWidth()-1, 12-batteryHeight+3, width-battery_dark.getWidth()-1+(battery_dark.getWidth()-2), 12-batteryHeight+3+batteryHeight, paint);			
		}
		flush();		
	}
	
	public void flush(){
		// Expects render to have run at least once so that bitmap exists.
		display.drawImage(bitmap, x, y);
	}
	
	private void init(){
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
	}
	
	private String getStatusString(double readPosition) {
		// showPosition flips every 3 seconds. The returned text is the position rounded to one
		// decimal, followed by "%".
		if((System.currentTimeMillis()-time)>3000){
			time = System.currentTimeMillis();
			showPosition = !showPosition;
		}
		return new StringBuilder()
		.append(Utils.roundDouble(readPosition, 1))
		.append("%")
		.toString();
	}
	
	private String getTime(){
		calendar.setTime(new Date());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// Single digits are zero-padded, so 9:05 becomes "09:05".
		String time = new StringBuilder()
		.append(hour>9? hour : "0"+hour)
		.append(":")
		.append(minute>9? minute : "0"+minute).toString();
		return time;
	}

	public void move(int x,int y) throws Exception{
		double readPosition = getPointPosition(x);
		// Touches below 5% snap to the very start.
		if(readPosition<5) readPosition = 0;
		render();
		renderTip(readPosition);		
	}

	private void renderTip(double readPosition){
		// The tip is centred near the touch point, and shift is clamped to the range 0 to width −
		// tipWidth. With width 480 and position 450, shift is 420, which is clamped to 380.
		int position = (int) ((i_scroll.getWidth()-5)*readPosition/100);
		int shift = position-tipWidth/2+20;
		if(shift<0) shift = 0;
		if(tipWidth+shift > width) {
			shift = width-tipWidth;
		}
		String str = getStatusString(readPosition);
		int textWidth = (int)tipFont.measureText(str);
	}
	
	private double getPointPosition(int x){
		// x is measured from half the button width and scaled to the track width minus 5, then
		// clamped to 0–100. With a 40 px button and a 405 px track, x = 220 gives 50.
		double readPosition = (x-scroll_button.getWidth()/2.0)*100/(i_scroll.getWidth()-5);
		if(readPosition>100) readPosition = 100;
		if(readPosition<0) readPosition = 0;
		return readPosition;
	}

	public void click(int x,int y) {
		getPointPosition(x);
	}
	
}
