package com.velsator.radialmenu;

import com.velsator.events.Action;
import com.velsator.reader.ReaderController;

import java.io.IOException;

/**
 * Menu action that forwards to the reader controller's copySelection; it keeps no state of its own.
 */
final class OpenUrlAction implements Action
{
	private final ReaderController host;

	OpenUrlAction(final ReaderController host)
	{
		this.host = host;
	}

	@Override
	public void run() throws IOException, IllegalAccessException, InstantiationException 
	{
		host.copySelection();
	}
}
