/*
 * Replaces one row of an already shown group with the catalog builder's next "last commented"
 * section, one level deeper, and redraws that group in place instead of opening a new one.
 */
package com.velsator.menu;

import java.io.IOException;

import org.json.JSONException;

import com.velsator.events.Action;
import com.velsator.events.RowGroup;
import com.velsator.events.TextRow;
import com.velsator.reader.ReaderView;

final class ExpandMenuAction implements Action
{
	private CatalogMenuBuilder builder;
	private final RowGroup group;
	private final TextRow row;
	private final ReaderView reader;
	private final Action action;
	private final int level;
	
	ExpandMenuAction(CatalogMenuBuilder builder, RowGroup group, TextRow row, ReaderView reader, Action action, int level)
	{
		this.builder = builder;
		this.group = group;
		this.row = row;
		this.reader = reader;
		this.action = action;
		this.level = level;
	}

	@Override
	public void run()
			throws IOException, IllegalAccessException, InstantiationException, JSONException
	{
		// The row is removed before appending, so it does not stay beside the new section; level +
		// 1 moves the next call one level down.
		group.removeRow(row);
		builder.appendLastCommentedSection(reader, group, action, level + 1);
		reader.updateGroup(group);
	}
}
