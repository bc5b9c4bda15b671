package com.velsator.menu;

import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.database.entities.Group;
import com.velsator.events.Action;
import com.velsator.events.LabeledItemView;
import com.velsator.events.RowGroup;
import com.velsator.library.LibraryContext;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;

import java.io.IOException;
import java.util.List;

/**
 * Lists the library groups, each row opening that group.
 */
final class GroupsAction implements Action
{
    private MainMenu menu;
    private final ReaderView screen;
    private final Action parent;

    GroupsAction(final MainMenu menu, final ReaderView screen, final Action parent) {
        this.menu = menu;
        this.screen = screen;
        this.parent = parent;
    }
    @Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {

		final RowGroup group = new RowGroup(this.screen);
		group.setTitle(StringFormatter.context.getString(R.string.allGroups));
		group.setListener(this.parent);
		// Each group screen returns through ShowHeaderMenuAction, not through this action.
		final ShowHeaderMenuAction showGroupsAction = new ShowHeaderMenuAction(this.menu, this.screen, this.parent);
		// Groups come from LibraryContext, while the main menu counts BookLibrary profiles, so the
		// two sources can differ.
		List groups = LibraryContext.getInstance().getGroups();
		for (final Group libraryGroup : (Iterable<Group>)groups) {
			final LabeledItemView itemView = new LabeledItemView();
			itemView.setTitle(libraryGroup.getName());
			// Group rows have no subtitle, so no count is shown for them.
			itemView.setCover(BitmapLoader.loadBitmap(R.drawable.groups));
			itemView.setShowArrow(true);
			itemView.setListener(new ShowBookmarkAction(this.menu, this.screen, libraryGroup, showGroupsAction));
			group.addRow(itemView);
		}
		this.screen.openBook(group);
	}
}
