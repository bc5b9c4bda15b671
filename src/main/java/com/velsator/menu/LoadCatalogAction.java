/*
 * Builds a feed group from a fixed catalog address with CatalogBuilder, passing the stored action
 * on, and opens it on the reader.
 */
package com.velsator.menu;

import java.io.IOException;

import com.velsator.catalog.CatalogBuilder;
import com.velsator.config.Urls;
import com.velsator.events.Action;
import com.velsator.reader.ReaderView;

final class LoadCatalogAction implements Action
{
	private CatalogMenuBuilder builder;
	private final ReaderView reader;
	private final Action action;
	
	LoadCatalogAction(CatalogMenuBuilder builder, ReaderView reader, Action action)
	{
		this.builder = builder;
		this.reader = reader;
		this.action = action;
	}

	@Override
	public void run() throws IOException, IllegalAccessException, InstantiationException
	{
		// A new CatalogBuilder is created on every run, and an IOException from building goes to
		// the caller.
		reader.openGroup((new CatalogBuilder(Urls.at("http://203.0.113.1/opds/"))).buildFeed(reader, action));
	}
}
