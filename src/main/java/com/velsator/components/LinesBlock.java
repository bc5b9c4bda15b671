/*
 * Block of flowing text that breaks its words into Lines fitting the block width minus the style's
 * side padding, hyphenating by syllables when the setting allows. Layout is lazy. Changing the
 * words, width or style clears the ready flag, and the next getHeight or render rebuilds every
 * line and each word's parts. Once laid out, the block handles scroll snapping, word lookup under
 * a point, reading positions and range selection. Each of these compares line offsets plus the
 * block's y with view coordinates.
 */
package com.velsator.components;

import android.graphics.Canvas;

import com.velsator.managers.HyphenManager;
import com.velsator.managers.SettingsManager;
import com.velsator.objects.BookStyle;

import java.util.ArrayList;
import java.util.List;

public class LinesBlock extends Block
{
    /**
     * Rebuilt on each layout; each line's y is its offset from the block's top.
     */
    public List<Line> lines = new ArrayList<>();
    private List<Word> words;
    
    private boolean ready = false;
    private int height;
    private int width;
    /**
     * Sum of the words' text lengths, set together with the words.
     */
    private int size;
    
    public List<Word> getWords()
    {
        return words;
    }

    public void setWidth(int width)
    {
        // Only a real change of width forces a new layout.
        if (this.width != width)
        {
            ready = false;
        }
        
        this.width = width;
    }
    
    public int getWidth() throws Exception
    {
        // Content width available to lines: the stored width less the left and right padding.
        return width - (this.getBookStyle() == null ? 0 : this.getBookStyle().getStyle().getPaddingLeft()+this.getBookStyle().getStyle().getPaddingRight());
    }
    
    public void setStyleId(int styleId)
    {
        super.setStyleId(styleId);
        ready = false;
    }
    
    public void setBookStyle(BookStyle style)
    {
        super.setBookStyle(style);
        ready = false;
    }

    /**
     * Also points every word back at this block. The size counts no spaces between words.
     */
    public void setWords(List<Word> words)
    {
        this.ready = false;
        this.words = words;
        this.size = 0;
        for (Word w : words)
        {
            this.size += w.text.length();
            w.block = this;
        }
    }
    
    public void correctPositionDown(int fromY, int toY)
    {
     // check visibility
        int linesHeight = -getLine(0).getHeight();
        for (int i = 0; i < lines.size(); i++)
        {
            Line l = getLine(i);

            if (l.isFullVisible(fromY, toY, y))
            {
                // A first full line already starting at 0 gives back its own offset, so y stays
                // the same.
                if (l.y + y == 0)
                {
                    linesHeight = l.y;
                }
                break;
            }
            else
            {
                linesHeight += l.getHeight();
            }
        }
            
        y = -linesHeight;
    }

    public void correctPositionUp(int fromY, int toY)
    {
        int linesHeight = 0;
        for (int i = 0; i < lines.size(); i++)
        {
            Line l = getLine(i);

            if (l.isFullVisible(fromY, toY, y))
            {
                break;
            }
            else
            {
                linesHeight += l.getHeight();
            }
        }
            
        y = -linesHeight;
    }
    
    public void render(Canvas g, int fromY, int toY, int backColor, boolean rerender) throws Exception
    {
        // Layout comes first because the visibility test depends on the height it produces.
        prepareBlock();
        if (!isVisible(fromY, toY)) return;
        
        for (int i=0; i<lines.size(); i++)
        {
            Line l = getLine(i);
            // A rerender draws only whole lines within the range. A normal pass draws every line
            // that overlaps the range.
            if (rerender && l.isFullVisible(fromY, toY, y) || !rerender && l.isVisible(fromY, toY, y))
            {
                l.render(g, this.getBookStyle().getStyle().getPaddingLeft(), y, this.getWidth(), this.getBookStyle().getStyle());
            }
        }
    }
    
    private void prepareBlock() throws Exception 
    {
        if (ready) return;
        
        // Hyphenation stays on when the settings cannot be read.
        boolean hyphenation = true;
        try
        {
            hyphenation = SettingsManager.instance.getSettings().hyphenation;
        } 
        catch (Exception e)
        {
        }
        
        this.lines.clear();
        
        this.height = 0;
        Line line = new Line();
        line.indent = this.getBookStyle().getStyle().getIndent();
        
        for (int l=0; l < words.size(); l++)
        {
            Word w = words.get(l);
            // Parts from an earlier layout are dropped before the word is split again.
            w.clearParts();
            
            Part p = new Part(w);
            
            // The comparison is strict and the line width includes trailing spaces, so a word must
            // leave at least a pixel free.
            if (line.getWidth() + p.getWidth() < this.getWidth())
            {
                line.addPart(p);
                w.addPart(p);
            }
            else
            {
                if (hyphenation)
                {
                    // start is where the current candidate begins in the word and left holds the
                    // syllables gathered since then. lastPart is the longest candidate that still
                    // fits the current line.
                    int start = 0;
                    String left = "";
                    Part lastPart = null;
                    
                    List<String> syllables = HyphenManager.getInstance().hyphenateWord(w.text);
                    
                    for (int j = 0; j < syllables.size(); j++)
                    {
                        String syllable = syllables.get(j).toString();
                        
                        left += syllable;
    
                        // Every candidate except one ending on the final syllable is flagged for a
                        // hyphen, so it is measured with that hyphen.
                        p = new Part(w, start, start + left.length(), (j < syllables.size() - 1));
                         
                        if (line.getWidth() + p.getWidth() < this.getWidth())
                        {
                            lastPart = p;
                            
                            if (j == syllables.size() - 1)
                            {
                                line.addPart(lastPart);
                                w.addPart(lastPart);
                            }
                        }
                        else
                        {
                            // This syllable overflows. The fitting prefix is committed, the line
                            // is closed, and gathering restarts from this syllable. Example: with
                            // syllables read and ing and room only for read-, read- ends the line,
                            // start becomes 4, and ing goes on the next line.
                            left = syllable;
                            
                            if (lastPart != null)
                            {
                                // length excludes the added hyphen, so start advances only by the
                                // characters actually consumed.
                                start += lastPart.length();
                                
                                line.addPart(lastPart);
                                w.addPart(lastPart);
                                
                                lastPart = null;
                            }
                                
                            if (line.parts.size() > 0)
                            {
                                this.addLine(line);
                                line = new Line();
                            }
                            
                            // On the final syllable the remaining characters go on the new line,
                            // even if they still overflow it.
                            if (j == syllables.size() - 1)
                            {
                                if (lastPart == null)
                                {
                                    lastPart = new Part(w, start, start + left.length(), (j < syllables.size() - 1));
                                }
    
                                line.addPart(lastPart);
                                w.addPart(lastPart);
                            }
                            else
                            {
                                // A lone non-final syllable becomes the candidate on the new line
                                // and is committed when a later syllable overflows.
                                lastPart = new Part(w, start, start + left.length(), true);
                            }
                        }
                    }
                }
                else
                {
                    // Without hyphenation the whole word moves to a new line, even when the word
                    // alone is wider than the block.
                    if (line.parts.size() > 0)
                    {
                        this.addLine(line);
                        line = new Line();
                    }
                    line.addPart(p);
                    w.addPart(p);
                }
            }
        }
        
        // The last line is always added, even with no parts, and flagged so that justified text
        // leaves it ragged.
        this.addLine(line);
        
        line.lastLine = true;
        
        ready = true;
    }
    
    @Override
    public int getHeight() throws Exception
    {
        prepareBlock();
        return height;
    }
    
    /**
     * For text blocks, any overlap counts as fully visible.
     */
    @Override
    public boolean isFullVisible(int fromY, int toY) throws Exception
    {
        return isVisible(fromY, toY);
    }

    /**
     * Lines stack directly on one another. Spacing is set before getHeight is first called on this
     * line, so the cached height includes it.
     */
    private void addLine(Line line) throws Exception
    {
        if (lines.size() == 0) 
        {
            line.y = 0;
        }
        else
        {
            line.y = getLine(lines.size() -1).y + getLine(lines.size() -1).getHeight();
        }

        line.lineSpacing = this.getBookStyle().getStyle().getLineSpacing();
        
        lines.add(line);
        
        height += line.getHeight();
    }
    
    private Line getLine(int i)
    {
        return lines.get(i);
    }

    public String toString()
    {
        String s = "s:"+this.startPosition+"|e:"+this.endPosition;
        for (int i=0; i<lines.size(); i++)
        {
            s += getLine(i).toString() + "\n";
        }
        
        return s;
    }
    
    /**
     * Scans from the bottom and returns the position of the first word on the lowest line
     * overlapping the range, or -1 when no line does.
     */
    public int getReadPosition(int fromY, int toY)
    {
        for (int i=lines.size()-1; i>=0; i--)
        {
            Line l = getLine(i);
            if (l.isVisible(fromY, toY, y))
            {
                return l.getPart(0).word.position;
            }
        }
        
        return -1;
    }
    
    /**
     * Same as getReadPosition but scanning from the top, giving the first visible word.
     */
    public int getViewPosition(int fromY, int toY)
    {
        for (int i=0; i<lines.size(); i++)
        {
            Line l = getLine(i);
            if (l.isVisible(fromY, toY, y))
            {
                return l.getPart(0).word.position;
            }
        }
        
        return -1;
    }

    @Override
    public int getSize()
    {
        return size;
    }

    public void refresh()
    {
        this.ready = false;
    }

    /**
     * Here y is relative to the block's top, unlike selectRange, which adds the block's y.
     */
    public Word getWordForPointer(int x, int y) throws Exception
    {
        for (Line l : lines)
        {
            if (l.y <= y && l.y + l.getHeight() > y)
            {
                return l.getWordForPointer(this.getBookStyle().getStyle().getPaddingLeft(), x);
            }
        }
        
        return null;
    }

    public void selectRange(float x, float y, float x2, float y2, int direction) throws Exception
    {
        // The defaults cover the whole block, so a range starting above the block or ending below
        // it runs to its first or last word.
        Word selectFrom = words.get(0);
        Word selectTo = words.get(words.size()-1);

        // The first line's height serves as a tolerance when deciding whether the two points are
        // reversed.
        int lineH = lines.get(0).getHeight();
        
        // direction: 1 - down, 2 - up; swap the points when the range is reversed
        if (y2 < y-lineH && direction == 2 || y > y2 && direction == 1 || direction == 2 && x2 < x && y2 <= y || direction == 1 && x > x2 && y > y2 - lineH)
        {
            // After the swap, x and y are the start point and x2 and y2 are the end point.
            float temp = y2;
            y2 = y;
            y = temp;

            temp = x2;
            x2 = x;
            x = temp;
        }

        for (Line l : lines)
        {
            // Both tests use view coordinates: the line's offset plus the block's y.
            if (l.y + this.y < y && l.y + l.getHeight() + this.y >= y)
            {
                selectFrom = l.getSelectFromWord(this.getBookStyle().getStyle().getPaddingLeft(), x);
            }

            if (l.y + this.y < y2 && l.y + l.getHeight() + this.y >= y2)
            {
                selectTo = l.getSelectToWord(this.getBookStyle().getStyle().getPaddingLeft(), x2);

                // Lines below the end point cannot change the result.
                break;
            }
        }

        boolean find = false;
        
        if (selectFrom != null && selectTo != null)
        {
            // Marks the words from selectFrom through selectTo inclusive, without clearing earlier
            // selections. Word does not override equals, so words match by identity.
            for (Word w : words)
            {
                if (!find && w.equals(selectFrom)) find = true;
                
                if (find) w.selected = true;
                
                if (w.equals(selectTo)) return;   
            }
        }
    }

    public void deselect()
    {
        for (Word w : words)
        {
            w.selected = false;
        }
    }
    
    public List<Word> getSelectedWords()
    {
        List<Word> selectedWords = new ArrayList<>();
        
        for (Word w : words)
        {
            if (w.selected) selectedWords.add(w);
        }
        
        return selectedWords;
    }
    
    public String getAsText()
    {
        StringBuffer sb = new StringBuffer();
        for (Word w : words)
        {
            sb.append(w.text + " ");
        }
        // Words are joined by single spaces and the trailing one is trimmed.
        return sb.toString().trim();
    }
}
