/*
 * Draws and hit-tests one selection handle shaped like a teardrop hanging below a point. The tip
 * is at (x, y) and the round end, width across, is at the bottom, with height about 1.666 times
 * width.
 */
package com.velsator.view.selector;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.velsator.managers.DensityManager;
import com.velsator.view.BaseDisplay;

public class SelectorHolder {
    public static final int POSITION_FIRST = 1;
    public static final int POSITION_LAST = 2;
    
    public int position = POSITION_FIRST;
    /**
     * These defaults are replaced in the constructor by the fingertip size; a width of 48 gives a
     * height of 79 after truncation.
     */
    public int width = 50;
    public int height = 80;
    public float x, y;
    
    private Paint p;
    private Paint fill;

    public SelectorHolder(float x, float y, int position) {
        this.x = x;
        this.y = y;
        this.position = position;
        this.width = DensityManager.getFingerTipSize();
        this.height = (int)(width * 1.666);
        
        p = new Paint();
        p.setColor(0xFF000000);
        p.setStrokeWidth(2);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        
        fill = new Paint();
        fill.setColor(0x66FFFFFF);
        fill.setStyle(Paint.Style.FILL);
    }

    public void render(BaseDisplay display) {
        Path path = new Path();
        path.moveTo(x, y);
        // Draws a line from the tip to the right side of the round end, a 180-degree arc from
        // angle 0 through the bottom to the left side, and a line back to the tip; the shape is
        // filled semi-transparent and then outlined.
        path.lineTo(x + width / 2, y + (height - width + width / 2));
        path.arcTo(
                new RectF(x - width / 2, y + (height - width), x + width / 2, y + height),
                0, 180);
        path.lineTo(x, y);
        display.drawPath(path, fill);
        display.drawPath(path, p);
    }

    public boolean isUnderPointer(int x, int y) {
        // The hit area is a rectangle width wide centred on x, from the tip down to the bottom,
        // with all bounds exclusive.
        if((x > this.x - width / 2 && x < this.x + width / 2) && (y > this.y && y < this.y + height)) {
            return true;
        }
        return false;
    }
    
}
