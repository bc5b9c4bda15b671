/*
 * One word of book text with its text position, font, optional link, selection flag, highlight
 * range, and the Parts that layout splits it into. The text is trimmed on construction. clearParts
 * resets the parts before each layout, and addPart appends them.
 */
package com.velsator.components;

import com.velsator.objects.BookFont;

public class Word implements Comparable<Word>
{
    public String text;
    public int position;
    public int len;
    public LinesBlock block;

    public WordProperties wp;
    
    public Link link;
    public boolean selected;

    public int startHighlightPosition;
    public int endHighlightPosition;
    
    private Part[] parts = new Part[10];
    private int shift = 0;

    private BookFont font;

    public Word(String text, int position, int len, WordProperties wp)
    {
        this.text = text.trim();
        this.position = position;
        this.wp = wp;
        this.len = len;
    }

    public String toString()
    {
        return "[" + position + "] - " + text;
    }

    public void setFont(BookFont font)
    {
        this.font = font;
    }

    public BookFont getFont()
    {
        return font;
    }

    public void addPart(Part p)
    {
        // Slots fill in order, but the count never rises above 9. From the tenth part on, each new
        // part is written to slot 9, replacing the one stored there.
        parts[shift] = p;
        shift++;
        if (shift >= 10)
        {
            shift = 9;
        }
    }

    public Part getPart(int i)
    {
        return parts[i];
    }

    public int getPartCount()
    {
        return shift;
    }

    /**
     * Orders words by text position only, so words at the same position compare as equal.
     */
    @Override
    public int compareTo(Word another)
    {
        if (this.position > another.position)
        {
            return 1;
        }
        else if (this.position < another.position)
        {
            return -1;
        }

        return 0;
    }

    public void clearParts()
    {
        shift = 0;
        parts = new Part[10];
    }
}
