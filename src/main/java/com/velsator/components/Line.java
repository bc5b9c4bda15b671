/*
 * Holds one laid-out row of Parts and draws it with the style's alignment, working out stretched
 * gaps for justified rows. Width and height are cached and reset only by addPart, so indent and
 * lineSpacing must be set before the first measurement. During render each part records its x. The
 * selection lookups later use those x values to map a horizontal pointer position to a word.
 */
package com.velsator.components;

import android.graphics.Canvas;

import com.velsator.objects.IStyle;

import java.util.ArrayList;
import java.util.List;

public class Line
{
    public int indent;
    public int y;
    /**
     * Set on a block's final line so that justification leaves that line ragged.
     */
    public boolean lastLine;
    public boolean firstRenderLine;
    
    private int width = -1;
    private int height = -1;
    public int lineSpacing = 0;
    
    public List<Part> parts = new ArrayList<>();
    
    public Line()
    {
    }
    
    public void addPart(Part part)
    {
        // Adding a part clears the cached size. It also links the previous part to this one so
        // selection can span the gap between them.
        this.width = -1;
        this.height = -1;
        if (parts.size() > 0) parts.get(parts.size() - 1).nextPart = part;
        parts.add(part);
        part.line = this;
    }
    
    public Part getPart(int i)
    {
        return parts.get(i);
    }
    
    public void render(Canvas g, int shiftX, int blockY, int width, IStyle style)
    {
        // Any alignment other than 0 and 2 starts the row at the indent.
        float shift = indent + shiftX;
        
        // alignment: 0 - center, 2 - right, 3 - justify
        if (style.getAlignment() == 2)
        {
            // getWidth already includes the indent and every trailing space, so that whole run is
            // pushed against the right edge.
            shift += width - getWidth();
        }
        if (style.getAlignment() == 0)
        {
            shift += (width - getWidth())/2;
        }
        
        float space = 0;
        
        if (style.getAlignment() == 3 && !lastLine)
        {
            float fullSpace = 0;
            int spaceCount = 0;
            for (int i=0; i < parts.size(); i++)
            {
                Part p = getPart(i);
                
                fullSpace += p.getWidth();
                if (p.hasSpace) spaceCount++;
            }
            
            // There is one gap fewer than the parts that carry a space, so the last word's space
            // is not stretched.
            spaceCount--;
            
            if (spaceCount > 0)
            {
                // Example: width 300, parts totalling 240 pixels, indent 20 and four spaced parts
                // give three gaps of 40/3, about 13.3 pixels each.
                space = (float)(width - fullSpace - indent)/(float)spaceCount;
            }
        }
        
        for (int i=0; i < parts.size(); i++)
        {
            Part p = getPart(i);
            p.render(g, y + blockY, shift);
            // With a stretched gap, a part advances by its width plus that gap. Otherwise it
            // advances by its natural width with its space.
            shift += space > 0 ? p.getWidth()+ (p.hasSpace ? space : 0) : p.getWidthWithSpace();
        }
    }
    
    public int getWidth()
    {
        // Cached sum of the indent and each part's width with its trailing space.
        if (width == -1)
        {
            width = indent;
            for (int i=0; i<parts.size(); i++)
            {
                width += getPart(i).getWidthWithSpace();
            }
        }
        return width;
    }
    
    public int getHeight()
    {
        // Cached tallest part plus the line spacing, so lineSpacing must be set before the first
        // call.
        if (height == -1)
        {
            height = 0;
            for (int i=0; i<parts.size(); i++)
            {
                height = Math.max(height, getPart(i).getHeight());
            }
            
            height += lineSpacing;
        }
        
        return height;
    }
    
    public int getStartPosition()
    {
        // -1 marks a line with no parts.
        if (!parts.isEmpty()) return getPart(0).getPosition();
      
        return -1;
    }

    @Override
    public String toString()
    {
        String line = "";
        for (int i=0; i < parts.size(); i++)
        {
            line += getPart(i).toString() + " ";
        }
        
        return line;
    }
    
    public boolean isVisible(int fromY, int toY, int blockY)
    {
        // blockY turns the line's block-relative y into view coordinates; any overlap counts here.
        return (this.y + blockY + getHeight() > fromY && this.y + blockY < toY);
    }
    
    public boolean isFullVisible(int fromY, int toY, int blockY)
    {
        // Both edges are inclusive here, unlike the partial test.
        return (this.y + blockY >= fromY && this.y + blockY + getHeight() <= toY);
    }
    
    /**
     * Walks the parts left to right, each part owning its width plus trailing space. Returns null
     * when x lies before the first part, exactly on a boundary, or past the last part.
     */
    public Word getWordForPointer(int shiftX, int x)
    {
        float shift = indent + shiftX;
        for (Part p : parts)
        {
            if (shift < x && shift + p.getWidthWithSpace() > x)
            {
                return p.word;
            }
            else
            {
                shift += p.getWidthWithSpace();
            }
        }
        return null;
    }

    public void selectFull()
    {
        for (Part p: parts)
        {
            p.word.selected = true;
        }
    }
    
    /**
     * Uses the x each part recorded in its last render. Picks the first part whose right edge,
     * shifted by shiftX, lies past x, or the last part when x is beyond them all.
     */
    public Word getSelectFromWord(int shiftX, float x)
    {
        float shift = indent + shiftX;
        for (Part p: parts)
        {
            if (p.x + shiftX + p.getWidth() > x)
            {
                return p.word;
            }
            else
            {
                shift += p.getWidthWithSpace();
            }
        }
        
        Part p = parts.get(parts.size()-1);
        if (p != null) return p.word;
        
        return null;
    }

    /**
     * Mirror of getSelectFromWord: scans from the right for the first part whose left edge lies
     * before x, falling back to the first part.
     */
    public Word getSelectToWord(int shiftX, float x)
    {
        float shift = indent + shiftX;
        for (int i=parts.size()-1; i>=0; i--)
        {
            Part p = parts.get(i);
            
            if (p.x + shiftX < x)
            {
                return p.word;
            }
            else
            {
                shift += p.getWidthWithSpace();
            }
        }
        
        Part p = parts.get(0);
        if (p != null) return p.word;
        
        return null;
    }
}
