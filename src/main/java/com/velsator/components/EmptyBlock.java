/*
 * Fixed 40-pixel spacer block that holds no text, so its size is 0; it only paints its background.
 */
package com.velsator.components;

import android.graphics.Canvas;
import android.graphics.Paint;

public class EmptyBlock extends Block
{
    private int width;
    
    @Override
    public int getHeight()
    {
        return 40;
    }

    @Override
    public void setWidth(int width)
    {
        this.width = width;
    }

    @Override
    public void render(Canvas g, int fromY, int toY, int backColor, boolean rerender)
    {
        // The fill always covers y to y plus 40 across the width last set, whatever fromY and toY
        // are.
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(backColor);
        g.drawRect(0, y, width, y + 40, p);
    }
    
    @Override
    public int getSize()
    {
        return 0;
    }

    @Override
    public void deselect()
    {
    }
}
