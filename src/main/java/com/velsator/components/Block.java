/*
 * Base type for blocks stacked vertically in the reader view. Each block has a top coordinate y,
 * links to its neighbours, a start and end text position, and a style. Subclasses supply height,
 * drawing, width handling, size and deselection, and the visibility tests here combine y with
 * getHeight.
 */
package com.velsator.components;

import android.graphics.Canvas;

import com.velsator.managers.ProfileManager;
import com.velsator.objects.BookStyle;

public abstract class Block
{
    public int y;
    
    public Block nextBlock;
    public Block prevBlock;
    
    public int startPosition;
    public int endPosition;
    
    private int styleId;
    private BookStyle style;
    
    public abstract int getHeight() throws Exception;
    
    public abstract void render(Canvas g, int fromY, int toY, int backColor, boolean rerender) throws Exception;
    
    public abstract void setWidth(int width);
    
    /**
     * Partial test: true when any part of the span from y to y plus height overlaps the range
     * fromY to toY.
     */
    public boolean isVisible(int fromY, int toY) throws Exception
    {
        return this.y + getHeight() > fromY && this.y < toY;
    }
    
    /**
     * The bottom must stay strictly above toY, so a block ending exactly at toY does not count as
     * fully visible.
     */
    public boolean isFullVisible(int fromY, int toY) throws Exception
    {
        return y >= fromY && y+getHeight() < toY;
    }
    
    public abstract int getSize();
    
    public abstract void deselect();
    
    public BookStyle getBookStyle() throws Exception
    {
        // A style set directly wins; otherwise the id is looked up in the active profile on every
        // call.
        return style != null ? style : ProfileManager.instance.getActiveProfile().getStyleById(styleId);
    }
    
    public void setStyleId(int styleId)
    {
        this.styleId = styleId;
    }

    public void setBookStyle(BookStyle style)
    {
        this.style = style;
    }
    
    /**
     * Blocks match by start position alone.
     */
    public boolean equals(Block b)
    {
        return b.startPosition == startPosition;
    }
}
