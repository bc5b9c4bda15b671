/*
 * Text callback that turns the submitted search text into a feed URL from the descriptor's
 * template and opens that feed as a new group in view.
 */
package com.velsator.catalog;

import com.velsator.events.Action;
import com.velsator.radialmenu.TextCallback;
import com.velsator.reader.ReaderView;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Every {searchTerms} in the template is replaced with the URL-encoded text.
 */
final class SearchSubmitAction implements TextCallback {
    private CatalogBuilder builder;
    private final SearchDescriptor descriptor;
    private final ReaderView view;
    private final Action next;

    SearchSubmitAction(CatalogBuilder catalogBuilder, SearchDescriptor searchDescriptor, ReaderView view2, Action action) {
        builder = catalogBuilder;
        descriptor = searchDescriptor;
        view = view2;
        next = action;
    }

    @Override
    public final void onSelect(String text) throws IOException, IllegalAccessException, InstantiationException {
        // URLEncoder writes spaces as "+", so each "+" becomes "%20". A literal plus is already
        // encoded as %2B and is unaffected. For example, "war and peace" with template
        // ".../search?q={searchTerms}" gives "q=war%20and%20peace".
        String replace = descriptor.template.replace("{searchTerms}", URLEncoder.encode(text, "UTF-8").replace("+", "%20"));
        view.openGroup(builder.buildFeedFromUrl(view, next, replace));
    }
}
