/*
 * Action behind an expand row: it removes that row, asks its owner to append the next level of the
 * most-read section, and refreshes the menu in place.
 */
package com.velsator.menu;

import com.velsator.events.Action;
import com.velsator.events.RowGroup;
import com.velsator.events.TextRow;
import com.velsator.reader.ReaderView;

import java.io.IOException;

import org.json.JSONException;

final class RecursiveMenuAction implements Action {

	RecursiveMenuAction(CatalogMenuBuilder owner, RowGroup menu, TextRow expand,
			ReaderView screen, Action loader, int level) {
		this.owner = owner;
		this.menu = menu;
		this.item = expand;
		this.screen = screen;
		this.parent = loader;
		this.depth = level;
	}

	@Override
	public void run() throws IOException, IllegalAccessException,
			InstantiationException, JSONException {
		menu.removeRow(item);
		// depth + 1 means a row created for level 2 asks for level 3; the row is removed first so
		// it does not stay in the menu once the new entries are appended.
		owner.appendMostReadingSection(screen, menu, parent, depth + 1);
		screen.updateGroup(menu);
	}

    private CatalogMenuBuilder owner;
	private final TextRow item;
	private final ReaderView screen;
	private final RowGroup menu;
	private final Action parent;
	private final int depth;
}
