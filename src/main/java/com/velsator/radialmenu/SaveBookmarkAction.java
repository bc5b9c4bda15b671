package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

import java.io.IOException;

/**
 * Menu action that asks the reader controller to save the selection as a quote; exceptions from
 * that call propagate to the caller.
 */
final class SaveBookmarkAction implements Action 
{
	private final ReaderController host;

	SaveBookmarkAction(final ReaderController host)
	{
		this.host = host;
	}
	
	@Override
	public void run() throws IOException, IllegalAccessException, InstantiationException 
	{
		host.saveQuote();
	}
}
