/*
 * Builds the five-button menu shown for a text selection. Each TwisterItem has an icon and an
 * Event that calls one BookView action. None has subItems, so a click runs the action and closes
 * the ring.
 */
package com.velsator.view.components;

import com.velsator.R;
import com.velsator.menu.Event;
import com.velsator.utils.UI;
import com.velsator.view.BookView;

import java.util.ArrayList;
import java.util.List;

public class TwisterMenuSet {
    /**
     * List order fixes placement: showMenu spaces five items 72 degrees apart, so quote sits at
     * the top and wiki, search, copy and share follow round the ring. Every call builds new
     * TwisterItem objects, so no highlight carries over.
     */
    public static List<TwisterItem> getSelectionMenu(final BookView bookView) {
        List <TwisterItem> menuItems = new ArrayList <TwisterItem>();

        // quote item
        final TwisterItem quote = new TwisterItem();
        quote.icon = UI.getImage(R.drawable.quote);
        // bookView is declared final so these anonymous Event classes can capture it; each action
        // runs against the view passed to this call.
        quote.event = new Event() {
            @Override
            public void execute() throws Exception {
                bookView.saveQuote();
            }
        };
        menuItems.add(quote);

        // wikipedia item
        final TwisterItem wiki = new TwisterItem();
        wiki.icon = UI.getImage(R.drawable.wikipedia);
        wiki.event = new Event() {
            @Override
            public void execute() throws Exception {
                bookView.openInWiki();
            }
        };
        menuItems.add(wiki);

        // search item
        final TwisterItem search = new TwisterItem();
        search.icon = UI.getImage(R.drawable.search);
        search.event = new Event() {
            @Override
            public void execute() throws Exception {
                bookView.search();
            }
        };
        menuItems.add(search);


        // copy selected text to clipboard
        final TwisterItem copy = new TwisterItem();
        copy.icon = UI.getImage(R.drawable.copy);
        copy.event = new Event() {
            @Override
            public void execute() throws Exception {
                bookView.copySelectedtext();
            }
        };
        menuItems.add(copy);

        // share item
        final TwisterItem share = new TwisterItem();
        share.icon = UI.getImage(R.drawable.share);
        share.event = new Event() {
            @Override
            public void execute() throws Exception {
                bookView.shareSelection();
            }
        };
        menuItems.add(share);
        
        return menuItems;
    }
        

}
