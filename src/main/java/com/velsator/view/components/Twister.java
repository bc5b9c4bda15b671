/*
 * Animates a ring of TwisterItem buttons around a touch point on the BookView display, and routes
 * taps on them. showMenu spaces the items evenly around the centre and plays the open animation.
 * click or clickSelected then runs an item's Event or swaps in its subItems as a new ring.
 * hideMenu plays the closing animation and tells the view the menu is gone. The items, centre and
 * selection are shared fields, so showMenu must run before hideMenu, click or redrawMenu.
 */
package com.velsator.view.components;

import com.velsator.managers.DensityManager;
import com.velsator.view.BaseDisplay;
import com.velsator.view.BookView;

import java.util.List;

public class Twister {
    /**
     * Set to true only at the end of showMenu and back to false at the end of hideMenu.
     */
    public boolean shown = false;
    private int x, y;
    private List<TwisterItem> menuItems;
    private TwisterItem parentItem;
    private TwisterItem selectedItem;
    private int screenWidth, screenHeight, size;
    
    /**
     * Each entry is one open frame's scale percentage, and its difference from the previous entry
     * is that frame's rotation step in degrees; the values rise from 20 to 120 and settle at 100,
     * and hide runs from 99 down to 20.
     */
    private int show[] = {20, 27, 35, 47, 62, 84, 105, 120, 119, 117, 112, 105, 100, 95, 94, 95, 96, 98, 101, 102, 101, 101, 100};
    private int hide[] = {99, 96, 91, 83, 67, 40, 20};
    private BookView bookView;
    private BaseDisplay bd;
    
    public Twister(BookView bookView) {
        this.bookView = bookView;
        bd = bookView.getDisplay();
        screenWidth = bd.getWidth();
        screenHeight = bd.getHeight();
        // Base item size, 1.25 times the fingertip size from DensityManager; it sets each item's
        // circle diameter and orbit radius.
        size = (int)(DensityManager.getFingerTipSize() * 1.25);
    }
    
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }
    
    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
        
    public void showMenu(List <TwisterItem> menuItems, TwisterItem parentItem, int clickX, int clickY) {
        x = clickX;
        y = clickY;
        this.parentItem = parentItem;
        this.menuItems = menuItems;
        
        int angle = 0;
        // With five items delta is 72, giving angles 0, 72, 144, 216 and 288; with seven it is 51,
        // leaving a 3-degree wider gap; an empty list makes this division throw
        // ArithmeticException.
        int delta = 360 / menuItems.size();
        for(int i = 0; i < menuItems.size(); i++) {
            TwisterItem si = menuItems.get(i);
            si.angle = angle;
            si.size = size;
            angle += delta;
        }
        // The per-frame steps below telescope to show[last] - show[0], here 100 - 20 = 80, so
        // turning every item back 80 degrees first makes the spin end exactly on its evenly spaced
        // angle.
        angle = 0;
        for(int k = 0; k < show.length; k++) {
            if(k > 0) {
                angle += show[k] - show[k -1];
            }
        }
        for(int i = 0; i < menuItems.size(); i++) {
            TwisterItem si = menuItems.get(i);
            si.angle -= angle;
        }
        
        for(int k = 0; k < show.length; k++) {
            bookView.fastRender();
            
            // Current frame scale, floored at half the item size: with size 100 the first frame
            // gives 20, raised to 50.
            int s = size * show[k] / 100;
            if(s < size * 0.5) {
                s = (int)(size * 0.5);
            }
            // Keeps a 1.5*s margin between the centre and every screen edge; the clamped x and y
            // are stored in the fields, so hideMenu, redrawMenu and submenus reuse them, and on a
            // screen narrower than 3*s the right and bottom checks win.
            if (x - s * 1.5 < 0) {
                x = (int)(s * 1.5);
            }
            if (x + s * 1.5 > screenWidth) {
                x = (int)(screenWidth - s * 1.5);
            }
            if (y - s * 1.5 < 0) {
                y = (int)(s * 1.5);
            }
            if (y + s * 1.5 > screenHeight) {
                y = (int)(screenHeight - s * 1.5);
            }
            
            for(int i = 0; i < menuItems.size(); i++) {
                TwisterItem si = menuItems.get(i);
                si.sizePercentage = show[k];
                si.x = x;
                si.y = y;
                if(k > 0) {
                    si.angle += show[k] - show[k -1];
                }

                si.render(bd);
            }
            // Each frame starts with fastRender before the items draw; only the 4*s square around
            // the centre is then flushed.
            bookView.flushGraphics(x - s * 2, y - s * 2, s * 4, s * 4);
            
            // short pause between animation frames
            try { Thread.sleep(1); }
            catch (InterruptedException ex) {
            }
        }
        
        shown = true;
    }    
    
    /**
     * Reuses the items and centre from the last showMenu; each frame turns the items by twice the
     * drop in percentage, 2 * (20 - 99) = -158 degrees in total, so the ring spins backward as it
     * shrinks.
     */
    public void hideMenu() throws Exception {
        for(int k = 0; k < hide.length; k++) {
            bookView.fastRender();
            for(int i = 0; i < menuItems.size(); i++) {
                TwisterItem si = menuItems.get(i);
                si.sizePercentage = hide[k];
                if(k > 0) {
                    si.angle += (hide[k] - hide[k -1]) * 2;
                }
                si.render(bd);
            }
                        
            int s = size * hide[k] / 100;
            if(s < size * 0.5) {
                s = (int)(size * 0.5);
            }
            // The flushed square is 6*s wide here, against 4*s while opening.
            bookView.flushGraphics(x - s * 3, y - s * 3, s * 6, s * 6);
            
            // short pause between animation frames
            try { Thread.sleep(1); }
            catch (InterruptedException ex) {
            }
        }
        shown = false;
        bookView.hideSelectedMenu();
    }

    /**
     * Redraws the ring in its current state without animation, flushing a 4*size square, so a new
     * highlight appears at once.
     */
    private void redrawMenu() {
        bookView.fastRender();
        for(int i = 0; i < menuItems.size(); i++) {
            TwisterItem si = menuItems.get(i);
            si.render(bd);
        }
        bookView.flushGraphics(x - size * 2, y - size * 2, size * 4, size * 4);
    }
    
    public void click(int xc, int yc) throws Exception {
        // catch click on icon
        TwisterItem si = getClickedItem(xc, yc);
        if(si != null) {
            // Only one item stays highlighted, and selectedItem keeps it for a later
            // clickSelected.
            for(int i = 0; i < menuItems.size(); i++) {
                menuItems.get(i).highlighted = false;
            }
            si.highlighted = true;
            selectedItem = si;
            redrawMenu();

            // clicked item has a submenu, show it
            if(si.subItems != null) {
                // The submenu opens at the current, already clamped centre and replaces menuItems;
                // selectedItem is cleared because the new ring has no choice yet.
                hideMenu();
                showMenu(si.subItems, si, x, y);
                selectedItem = null;
            }

            // clicked item has an event, call it
            if(si.event != null) {
                // Here the event runs before the closing animation, whereas clickSelected hides
                // first; an item with both subItems and event passes through both blocks, so the
                // submenu just opened is hidden again.
                si.event.execute();
                hideMenu();
                selectedItem = null;
            }
        } 
        // hide menu on click outside of the items
        else {
            hideMenu();
        }
    }
    
    /**
     * Returns the first item in list order whose hit circle contains the point, or null.
     */
    private TwisterItem getClickedItem(int xc, int yc) {
        for(int i = 0; i < menuItems.size(); i++) {
            TwisterItem si = menuItems.get(i);
            if(si.clicked(xc, yc)) {
                return si;
            }
        }
        return null;
    }

    /**
     * Acts on the item chosen by an earlier click; an event takes precedence over subItems, and
     * with no selection nothing happens.
     */
    public void clickSelected() throws Exception {
        if (selectedItem != null) {
            if (selectedItem.event != null) {
                hideMenu();
                selectedItem.event.execute();
                selectedItem = null;
            } else if (selectedItem.subItems != null) {
                hideMenu();
                showMenu(selectedItem.subItems, selectedItem, x, y);
                selectedItem = null;
            }
        }
    }

}
