package com.velsator.events;

import com.velsator.epub.EpubException;

import java.io.IOException;

import org.json.JSONException;

/**
 * Callback run when a row or control is activated.
 */
public interface Action {
  /**
   * Run in response to a touch; any of the declared failures passes up to the caller.
   */
  void run() 
      throws EpubException, IOException, IllegalAccessException, InstantiationException,
      JSONException;
}
