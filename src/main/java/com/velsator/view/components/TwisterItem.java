/*
 * One button of the radial menu. render places a circle at a polar offset from the shared centre
 * (x, y), scaled by the percentage fields, and draws its icon on top. clicked hit-tests against
 * the position cached by the last render.
 */
package com.velsator.view.components;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.velsator.menu.Event;
import com.velsator.view.BaseDisplay;

import java.util.List;

public class TwisterItem {
    // content
    public Event event;
    public List<TwisterItem> subItems;
    public Bitmap icon;
    
    // position
    public int x, y, size, angle;
    /**
     * Offset from the centre written by render and read by clicked; before the first render it is
     * 0, 0, so the hit circle sits on the centre.
     */
    private int iconX, iconY;
    
    // borders
    public boolean showLeftBorder = true;
    public boolean showRightBorder = true;

    public boolean highlighted = false;
    public int anglePercentage = 100;
    public int sizePercentage = 100;
    public int iconPositionPercentage = 100;
    
    // styling
    private Paint defaultPaint;
    private Paint selectedPaint;
    private Paint stroke;
    
    public TwisterItem() {
        defaultPaint = new Paint();
        defaultPaint.setColor(0xDDFFFFFF);
        defaultPaint.setStyle(Paint.Style.FILL);
        
        selectedPaint = new Paint();
        selectedPaint.setColor(0xFF9999EE);
        selectedPaint.setStyle(Paint.Style.FILL);
        
        stroke = new Paint();
        stroke.setStrokeWidth(2);
        stroke.setAntiAlias(true);
        stroke.setColor(0xFF555555);
        stroke.setStyle(Paint.Style.STROKE);
    }

    public void render(BaseDisplay display) {
        // The offset angle is -angle - 90 degrees, so angle 0 puts the item straight above the
        // centre (sin gives -1 and screen y grows downward) and angle 90 puts it to the left; with
        // size 100 and all percentages at 100 the radius is 130.
        int calculatedAngle = (int)Math.ceil(angle * anglePercentage / 100.f);
        int calculatedSize = (int)(size * sizePercentage / 100.f * 1.3 * iconPositionPercentage / 100.);
        
        iconX = (int) (calculatedSize * Math.cos(Math.toRadians(-calculatedAngle -90)));
        iconY = (int) (calculatedSize * Math.sin(Math.toRadians(-calculatedAngle -90)));
        // highlighted only picks the fill; the grey outline is drawn over either fill.
        if(highlighted) {
            display.drawCircle(x + iconX, y + iconY, size / 2, selectedPaint);
        } else {
            display.drawCircle(x + iconX, y + iconY, size / 2, defaultPaint);
        }
        display.drawCircle(x + iconX, y + iconY, size / 2, stroke);
        if(icon != null) {
            display.drawImage(icon, x + iconX - icon.getWidth() / 2, y + iconY - icon.getHeight() / 2);
        }
    }
    
    public boolean clicked(int clX, int clY) {
        int distance = (int)Math.sqrt((clX - (x + iconX)) * (clX - (x + iconX)) + (clY - (y + iconY)) * (clY - (y + iconY)));
        // The hit radius size / 1.75 is a little larger than the drawn radius size / 2: for size
        // 100 it is 57.14 against 50, compared with the distance truncated to an int.
        if (distance <= size / 1.75) {
            return true;
        }
        return false;
    }
    
}
