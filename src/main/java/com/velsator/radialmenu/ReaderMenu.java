/*
 * Builds the radial menu entries for the reader, each pairing an icon bitmap loaded from a
 * drawable resource with an action bound to the given controller. In order, the icons are quote,
 * wikipedia, search, copy and share. The quote icon is bound to SaveBookmarkAction and the copy
 * icon to OpenUrlAction.
 */
package com.velsator.radialmenu;

import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.reader.ReaderController;

import java.util.ArrayList;
import java.util.List;

public final class ReaderMenu {

    /**
     * Returns a new list on every call, so callers can change it without affecting later calls.
     */
    public static List buildMenuItems(ReaderController controller) {
        List items = new ArrayList();
            RadialMenuItem quoteitem = new RadialMenuItem();
            quoteitem.icon = BitmapLoader.load(R.drawable.quote);
            quoteitem.action = new SaveBookmarkAction(controller);
            items.add(quoteitem);

            RadialMenuItem wikiItem = new RadialMenuItem();
            wikiItem.icon = BitmapLoader.load(R.drawable.wikipedia);
            wikiItem.action = new WikipediaTask(controller);

        items.add(wikiItem);
        RadialMenuItem searchItem = new RadialMenuItem();
        searchItem.icon = BitmapLoader.load(R.drawable.search);
        searchItem.action = new SearchTask(controller);

        items.add(searchItem);
        RadialMenuItem copyItem = new RadialMenuItem();
        copyItem.icon = BitmapLoader.load(R.drawable.copy);
        copyItem.action = new OpenUrlAction(controller);

        items.add(copyItem);
        RadialMenuItem shareItem = new RadialMenuItem();
        shareItem.icon = BitmapLoader.load(R.drawable.share);
        shareItem.action = new ShareTask(controller);

        items.add(shareItem);
        return items;
    }

}
