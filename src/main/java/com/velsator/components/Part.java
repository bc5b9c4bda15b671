/*
 * Fragment of a Word placed on one Line: either the whole word, or the slice from start to end
 * with a hyphen appended where the word is broken. Text and width are computed once and cached.
 * Rendering draws a highlight for the word's highlight range, then a selection fill, then the
 * text. It also stores the x it was drawn at, for the line's pointer lookups and for the previous
 * part's selection gap.
 */
package com.velsator.components;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Part
{
    public Word word;
    public Line line;
    public Part nextPart;

    private float width = -1;
    private int start = -1;
    private int end = -1;

    public float x;

    private float selectFrom;
    private float selectTo;

    private Paint selection;

    public boolean hasSpace = true;
    public boolean hyphen;
    /**
     * Set when the slice already ends in a hyphen, so no second hyphen is added.
     */
    private boolean realHyphen;

    private String text = null;

    public Part(Word word)
    {
        this.word = word;
        this.start = 0;
        this.end = word.text.length();
    }

    public Part(Word word, int start, int end, boolean hyphen)
    {
        this.word = word;
        this.start = start;
        this.end = end;
        this.hyphen = hyphen;
    }

    public void render(Canvas g, int y, float shift)
    {
        // Computed only while selectTo is still 0 and the word's highlight range overlaps this
        // slice; the pixel bounds are then kept for later renders.
        if (word.endHighlightPosition > 0 && selectTo == 0 && word.startHighlightPosition <= end && word.endHighlightPosition >= start)
        {
            int selectStart = start > word.startHighlightPosition ? start : word.startHighlightPosition;
            int selectEnd = end < word.endHighlightPosition ? end : word.endHighlightPosition;

            // The clamped bounds become offsets inside this part. Example: a slice from 4 to 7 of
            // a word highlighted from 5 to 6 gives offsets 1 and 2.
            selectStart = selectStart - start;
            selectEnd = selectEnd - start;

            if (selectStart > 0)
            {
                selectFrom = word.getFont().getWidth(getText().substring(0, selectStart));
            }

            // selectEnd + 1 makes the end character inclusive, capped at the text length.
            selectTo = word.getFont().getWidth(getText().substring(0, Math.min(selectEnd + 1, getText().length())));
        }

        if (word.endHighlightPosition > 0 && selectTo > 0)
        {
            selection = new Paint();
            selection.setColor(0x99FFAA55);
            selection.setStyle(Paint.Style.FILL);

            int height = getHeight() + line.lineSpacing;
            g.drawRect(shift + selectFrom, y, shift + selectTo, y + height, selection);
        }

        //draw selection
        if (word.selected)
        {
            selection = new Paint();
            selection.setColor(0x885555FF);
            selection.setStyle(Paint.Style.FILL);

            int height = getHeight() + line.lineSpacing;
            // When the next word is also selected, the fill extends across the gap to the next
            // part, joining the two.
            float width = this.getWidth() + getSpaceWidthToNextSelectedPart();

            g.drawRect(shift, y, shift + width, y + height, selection);
        }

        // The previous part draws first, so it reads this value as it stood after the last render.
        this.x = shift;
        // The text sits below the line spacing, so the spacing appears above each line.
        word.getFont().render(g, getText(), shift, y + line.lineSpacing);
    }

    private float getSpaceWidthToNextSelectedPart()
    {
        if (nextPart != null && nextPart.word.selected)
        {
            return nextPart.x - (this.x + this.getWidth());
        }

        return 0;
    }

    public int length()
    {
        // Characters consumed from the word, not counting an added hyphen: read- counts as 4.
        return (hyphen && !realHyphen) ? getText().length() - 1 : getText().length();
    }

    public String getText()
    {
        if (text == null)
        {
            text = (start == -1) ? word.text : word.text.substring(start, end);
            if (text.endsWith("-"))
            {
                realHyphen = true;
            }

            if (hyphen && !realHyphen)
            {
                text = text + "-";
            }
        }

        return text;
    }

    public int getHeight()
    {
        return word.getFont().getHeight();
    }

    public float getWidth()
    {
        if (width == -1)
        {
            width = word.getFont().getWidth(getText());
        }

        return width;
    }

    public float getWidthWithSpace()
    {
        // The space is a third of the font height, for example 8 pixels at height 24.
        return getWidth() + (hasSpace ? this.word.getFont().getHeight() / 3f : 0);
    }

    public int getPosition()
    {
        return this.word.position;
    }

    public String toString()
    {
        return this.getText();
    }
}
