/*
 * Keeps two drag handles marking the start and end of a text selection in BookView. The
 * constructor sets them on the edges of one word. pointerPressed picks the handle to move, and
 * pointerDraged moves it and asks the view to select the range between both handles.
 * setSelectedWords snaps them back onto word edges, and render draws both.
 */
package com.velsator.view.selector;

import com.velsator.components.Part;
import com.velsator.components.Word;
import com.velsator.view.BaseDisplay;
import com.velsator.view.BookView;

public class Selector {
    private BookView view;
    private SelectorHolder firstHolder;
    private SelectorHolder secondHolder;
    private SelectorHolder activeHolder;

    public Selector(BookView view, Word word) {
        this.view = view;
        
        Part firstPart = word.getPart(0);
        Part secondPart = word.getPart(word.getPartCount() - 1);
        
        float xFirst = firstPart.x;
        float xSecond = secondPart.x + secondPart.getWidth();
        // A handle's tip goes on the last pixel row of the part: line y plus the block offset plus
        // the part height minus 1.
        float yFirst = firstPart.line.y + word.block.y + firstPart.getHeight() - 1;
        float ySecond = secondPart.line.y + word.block.y + secondPart.getHeight() - 1;
        
        firstHolder = new SelectorHolder(xFirst, yFirst, SelectorHolder.POSITION_FIRST);
        secondHolder = new SelectorHolder(xSecond, ySecond, SelectorHolder.POSITION_LAST);
    }

    public void render(BaseDisplay display) {
        firstHolder.render(display);
        secondHolder.render(display);
    }

    public void pointerPressed(int x, int y) throws Exception {
        choseSelector(x, y);
    }

    public void pointerDraged(int x, int y) throws Exception {
        moveHolder(x, y);
    }

    private void choseSelector(int x, int y) throws Exception {
        activeHolder = null;
        // Both handles are tested, so when they overlap under the pointer the second one wins.
        if(firstHolder.isUnderPointer(x, y)) {
            activeHolder = firstHolder;
        }
        if(secondHolder.isUnderPointer(x, y)) {
            activeHolder = secondHolder;
        }
        
        if(activeHolder == null) {
            // With neither handle hit, the choice goes by height against the tips' midpoint
            // shifted 30 down; tips at 100 and 200 give 180, so a press at 190 takes the second
            // handle and one at 170 the first. activeHolder is therefore never null afterwards,
            // which click relies on.
            int checkedPoint = (int)((firstHolder.y + secondHolder.y) / 2.f + 30.f);
            if(y > checkedPoint) {
                activeHolder = secondHolder;
            } else {
                activeHolder = firstHolder;
            }
        }
    }
    
    private void moveHolder(int x, int y) throws Exception {
        if (activeHolder != null) {
            activeHolder.x = x;
            // Puts the handle's round end, whose centre lies height - width / 2 below the tip,
            // under the finger; with width 48 and height 79 the tip lands 55 above the pointer.
            activeHolder.y = y - (activeHolder.height - activeHolder.width / 2);
            
            // position tells selectRange which end moved; without an earlier press nothing
            // happens.
            view.selectRange(firstHolder.x, firstHolder.y, secondHolder.x, secondHolder.y, activeHolder.position);
        }
    }
    
    public void setSelectedWords(Word firstSelectedWord, Word secondSelectedWord) {
        // set first holder to right position
        Part firstPart = firstSelectedWord.getPart(0);
        Part lastPart = firstSelectedWord.getPart(firstSelectedWord.getPartCount() - 1);
        
        float xFirst = firstPart.x;
        float yFirst = firstPart.line.y + firstSelectedWord.block.y + firstPart.getHeight() - 1;
        
        firstHolder.x = xFirst;
        firstHolder.y = yFirst;
        
        // set last holder to right position
        firstPart = secondSelectedWord.getPart(0);
        lastPart = secondSelectedWord.getPart(secondSelectedWord.getPartCount() - 1);
        
        // The second handle goes on the right edge of the last part of the second word.
        xFirst = lastPart.x + lastPart.getWidth();
        yFirst = lastPart.line.y + secondSelectedWord.block.y + lastPart.getHeight() - 1;
        
        secondHolder.x = xFirst;
        secondHolder.y = yFirst;  
    }
    
    public void click(int x, int y) throws Exception {
        choseSelector(x, y);
        // The offset is added back so that, once moveHolder subtracts it, the tip lands exactly on
        // the tapped point.
        moveHolder(x, y + (activeHolder.height - activeHolder.width / 2));
    }
    
}
