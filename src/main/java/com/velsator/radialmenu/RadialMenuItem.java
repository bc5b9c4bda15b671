/*
 * Holds one menu entry's position, selection, children, icon and action, and draws it as a circle
 * on a ring around centerX, centerY. RadialMenu writes the public fields each frame. draw turns
 * angle and scalePercent into an offset, and hitTest reuses that offset, so a touch only matches
 * where the item was last drawn.
 */
package com.velsator.radialmenu;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.velsator.events.Action;
import com.velsator.reader.PageView;

import java.util.List;

public final class RadialMenuItem {
	public int centerX;
	public int centerY;
	public int radius;
	public int angle;
	
	public boolean selected = false;
	
	public List children;
	public Bitmap icon;
	public Action action;
	
	public int scalePercent  = 100;
	
	private int offsetX;
	private int offsetY;
	private boolean enabled  = true;
	private boolean outlined = true;
	
	private int angleScale    = 100;
	private int distanceScale = 100;
	
	private Paint fillPaint;
	private Paint selectedPaint;
	private Paint strokePaint;
	
	public RadialMenuItem() {

		fillPaint = new Paint();
		fillPaint.setColor(0xDDFFFFFF);
		fillPaint.setStyle(Paint.Style.FILL);

		selectedPaint = new Paint();
		selectedPaint.setColor(0xFF9999EE);
		selectedPaint.setStyle(Paint.Style.FILL);
		 
		strokePaint = new Paint();
		strokePaint.setStrokeWidth(2);
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(0xFF555555);
		strokePaint.setStyle(Paint.Style.STROKE);
	}
	
	public void draw(final PageView host) {

		// angleScale and distanceScale stay at 100, so the angle is unchanged and the distance is
		// radius times scalePercent times 1.3: radius 100 at 100 percent gives 130.
		int scaledAngle = (int) Math.ceil((float)(angle * angleScale) / 100);
		int finalRadius = (int) (radius * scalePercent / 100.0F * 1.3 * distanceScale / 100.0);
		
		// Angle 0 places the circle straight above the centre, at offset (0, -130) for distance
		// 130; angle 90 places it to the left, so larger angles go anticlockwise on screen.
		offsetX = (int) (finalRadius * Math.cos(Math.toRadians(-scaledAngle - 90)));
		offsetY = (int) (finalRadius * Math.sin(Math.toRadians(-scaledAngle - 90)));
		
		if (selected)
			host.drawCircle(centerX + offsetX, centerY + offsetY, radius / 2, selectedPaint);
		else
			host.drawCircle(centerX + offsetX, centerY + offsetY, radius / 2, fillPaint);
		host.drawCircle(centerX + offsetX, centerY + offsetY, radius / 2, strokePaint);
		if (icon != null) {
			host.drawBitmap(icon, centerX + offsetX - icon.getWidth() / 2, centerY + offsetY - icon.getHeight() / 2);
		}
	}
	
	public boolean hitTest(final int x, final int y) {
		int distance = (int)Math.sqrt((x - (centerX + offsetX)) * (x - (centerX + offsetX)) +
										 (y - (centerY + offsetY)) * (y - (centerY + offsetY)));
		// The hit circle has radius / 1.75, a little wider than the drawn radius / 2; with radius
		// 100, touches up to 57 pixels from the circle's centre count.
		return (distance <= (radius / 1.75));
	}
}
