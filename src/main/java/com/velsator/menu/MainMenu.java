/*
 * Builds the library's top menu and the book and group lists reached from it, each as a RowGroup
 * whose rows have Action listeners. Most main-menu entries share a single ShowPagesAction as their
 * way back, while the clear-library entry and the menu itself use the back action passed in. The
 * static list builders pair each book row with a BookItemAction and with a back action that
 * rebuilds the same list, so returning from a book's menu shows current data.
 */
package com.velsator.menu;

import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.database.entities.Book;
import com.velsator.database.entities.Group;
import com.velsator.events.Action;
import com.velsator.events.BookListItemView;
import com.velsator.events.LabelRow;
import com.velsator.events.LabeledItemView;
import com.velsator.events.RowGroup;
import com.velsator.library.BookLibrary;
import com.velsator.library.GenreCatalog;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;

import java.util.List;

public final class MainMenu
{
	/**
	 * Set from BookLibrary.instance at construction; the book, author and group counts in
	 * buildMenu read from it, while genres come from GenreCatalog.
	 */
	BookLibrary repository;

	public MainMenu() {
		this.repository = BookLibrary.instance;
	}

	/**
	 * Rows always appear in this order: last open book (only when one exists), all books, authors,
	 * genres, groups, a manage-library label, then clear library. Counts are read when the menu is
	 * built, so the menu must be rebuilt to show new numbers.
	 */
	public final RowGroup buildMenu(ReaderView screen, Action back) throws IllegalAccessException, InstantiationException {
		RowGroup mainMenu = new RowGroup(screen);
		// The last-book, books, authors, genres and groups entries all share this back action,
		// which is given this menu, the screen and back.
		Action openGroupCallback = new ShowPagesAction(this, screen, back);
		mainMenu.setListener(back);
		mainMenu.setTitle(StringFormatter.context.getString(R.string.library));
		LabeledItemView rowLastBook = new LabeledItemView();
		Book lastBook = this.repository.getCurrentBook();
		// With no current book, the row is created but never added, so the menu starts with all
		// books.
		if (lastBook != null) {
			rowLastBook.setTitle(StringFormatter.context.getString(R.string.lastOpenBook));
			rowLastBook.setSubtitle(lastBook.title);
			rowLastBook.setCover(BitmapLoader.load(R.drawable.open_book));
			rowLastBook.setShowArrow(true);
			rowLastBook.setListener(new ShowChapterAction(this, screen, openGroupCallback, lastBook));
			mainMenu.addRow(rowLastBook);
		}
		List allBooks = this.repository.getBooks();
		LabeledItemView allBooksLabeledItemView = new LabeledItemView();
		allBooksLabeledItemView.setTitle(StringFormatter.context.getString(R.string.allBooks));
		// A null book list counts as 0 and takes the plural, so null gives "0 " plus the books
		// string, while a list of 1 gives the singular.
		allBooksLabeledItemView.setSubtitle((new StringBuilder(String.valueOf((allBooks != null) ? allBooks.size() : 0))).append(" ").append((allBooks != null && allBooks.size() == 1) ? StringFormatter.context.getString(R.string.book) : StringFormatter.context.getString(R.string.books)).toString());
		allBooksLabeledItemView.setShowArrow(true);
		allBooksLabeledItemView.setCover(BitmapLoader.load(R.drawable.books));
		allBooksLabeledItemView.setListener(new OpenMostReadingCallback(this, screen, openGroupCallback));
		mainMenu.addRow(allBooksLabeledItemView);
		List allAuthors = this.repository.getAuthors();
		LabeledItemView authorsLabeledItemView = new LabeledItemView();
		authorsLabeledItemView.setTitle(StringFormatter.context.getString(R.string.allAuthors));
		authorsLabeledItemView.setSubtitle((new StringBuilder(String.valueOf((allAuthors != null) ? allAuthors.size() : 0))).append(" ").append((allAuthors != null && allAuthors.size() == 1) ? StringFormatter.context.getString(R.string.author) : StringFormatter.context.getString(R.string.authors)).toString());
		authorsLabeledItemView.setShowArrow(true);
		authorsLabeledItemView.setListener(new AuthorsItemAction(this, screen, openGroupCallback));
		authorsLabeledItemView.setCover(BitmapLoader.load(R.drawable.authors));
		mainMenu.addRow(authorsLabeledItemView);
		LabeledItemView allGenresItem = new LabeledItemView();
		allGenresItem.setTitle(StringFormatter.context.getString(R.string.allGenres));
		// Counts only the genres that GenreCatalog reports as non-empty, the same list
		// GenresAction shows.
		List allGenres = GenreCatalog.getInstance().getNonEmptyGenres();
		allGenresItem.setSubtitle((new StringBuilder(String.valueOf(allGenres.size()))).append(" ").append((allGenres.size() == 1) ? StringFormatter.context.getString(R.string.genre) : StringFormatter.context.getString(R.string.genres)).toString());
		allGenresItem.setShowArrow(true);
		allGenresItem.setCover(BitmapLoader.load(R.drawable.genres));
		allGenresItem.setListener(new GenresAction(this, screen, openGroupCallback));
		mainMenu.addRow(allGenresItem);
		List allProfiles = this.repository.getGroups();
		LabeledItemView groupsLabeledItemView = new LabeledItemView();
		groupsLabeledItemView.setTitle(StringFormatter.context.getString(R.string.allGroups));
		groupsLabeledItemView.setSubtitle(new StringBuilder(String.valueOf((allProfiles != null) ? allProfiles.size() : 0)).append(" ").append((allProfiles != null && allProfiles.size() == 1) ? StringFormatter.context.getString(R.string.group) : StringFormatter.context.getString(R.string.groups)).toString());
		groupsLabeledItemView.setShowArrow(true);
		groupsLabeledItemView.setCover(BitmapLoader.load(R.drawable.groups));
		groupsLabeledItemView.setListener(new GroupsAction(this, screen, openGroupCallback));
		mainMenu.addRow(groupsLabeledItemView);
		LabelRow manageLibraryLabel = new LabelRow();
		manageLibraryLabel.setText(StringFormatter.context.getString(R.string.manageLibrary));
		mainMenu.addRow(manageLibraryLabel);
		LabeledItemView clearLibraryItem = new LabeledItemView();
		clearLibraryItem.setTitle(StringFormatter.context.getString(R.string.clearLibrary));
		clearLibraryItem.setSubtitle(StringFormatter.context.getString(R.string.deleteLibrary));
		clearLibraryItem.setCover(BitmapLoader.load(R.drawable.delete));
		// Clear library gets back rather than the shared callback; ClearLibraryAction passes it on
		// to ReloadLibraryAction.
		clearLibraryItem.setListener(new ClearLibraryAction(this, screen, back));
		mainMenu.addRow(clearLibraryItem);
		return mainMenu;
	}

	/**
	 * Lists the given books; each book menu returns to this list rebuilt.
	 */
	static RowGroup buildBooksMenu(final MainMenu menu, final List books, final ReaderView screen, final Action parent) {
		final RowGroup group = new RowGroup(screen);
		group.setTitle(StringFormatter.context.getString(R.string.allBooks));
		group.setSubtitle(StringFormatter.context.getString(R.string.noBooksInLibrary));
		group.setListener(parent);
		// All rows share one AllBooksAction; running it calls this method again with the same
		// books and parent.
		final AllBooksAction allBooksAction = new AllBooksAction(menu, screen, books, parent);
		// books must be non-null: the enhanced for loop throws NullPointerException otherwise,
		// unlike the null-tolerant counts in buildMenu.
		for (final Book book : (Iterable<Book>)books) {
			final BookListItemView itemView = new BookListItemView(screen);
			itemView.setBook(book);
			itemView.setShowArrow(true);
			itemView.setListener(new BookItemAction(menu, book, screen, allBooksAction, books, parent));
			group.addRow(itemView);
		}
		return group;
	}

	/**
	 * Lists the books of one group; each book menu returns to this list rebuilt.
	 */
	static RowGroup buildGroupMenu(final MainMenu menu, final Group libraryGroup, final ReaderView screen, final Action parent) {
		final List books = libraryGroup.getBooks();
		final RowGroup group = new RowGroup(screen);
		// The list is titled with the group's own name, whereas the other book lists use the
		// all-books string.
		group.setTitle(libraryGroup.getName());
		group.setSubtitle(StringFormatter.context.getString(R.string.noBooksInLibrary));
		group.setListener(parent);
		// ShowFileAction is built from the group itself rather than from a book list, and one
		// instance serves all rows.
		final ShowFileAction groupAction = new ShowFileAction(menu, screen, libraryGroup, parent);
		for (final Book book : (Iterable<Book>)books) {
			final BookListItemView itemView = new BookListItemView(screen);
			itemView.setBook(book);
			itemView.setShowArrow(true);
			itemView.setListener(new BookItemAction(menu, book, screen, groupAction, books, parent));
			group.addRow(itemView);
		}
		return group;
	}

	/**
	 * Unlike the two static builders, this one reads the instance's repository, so it needs a
	 * MainMenu.
	 */
	final RowGroup buildGroupsMenu(final ReaderView screen, final Action parent) {
		final RowGroup group = new RowGroup(screen);
		group.setTitle(StringFormatter.context.getString(R.string.allGroups));
		group.setListener(parent);
		// All group rows share this back action, which gets the same parent as this list.
		final ShowHeaderMenuAction showGroupsAction = new ShowHeaderMenuAction(this, screen, parent);
		// The same list the main menu counts.
		List groups = this.repository.getGroups();
		for (final Group libraryGroup : (Iterable<Group>)groups) {
			final LabeledItemView itemView = new LabeledItemView();
			itemView.setTitle(libraryGroup.getName());
			itemView.setCover(BitmapLoader.load(R.drawable.groups));
			itemView.setShowArrow(true);
			itemView.setListener(new ShowBookmarkAction(this, screen, libraryGroup, showGroupsAction));
			group.addRow(itemView);
		}
		return group;
	}
}
