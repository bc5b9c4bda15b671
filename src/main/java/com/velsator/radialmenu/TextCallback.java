/*
 * Callback given a selected text string; onSelect may throw EPUB, IO, reflection or JSON
 * exceptions.
 */
package com.velsator.radialmenu;

import com.velsator.epub.EpubException;

import java.io.IOException;

import org.json.JSONException;

public interface TextCallback {
    void onSelect(String selection) throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException;
}
