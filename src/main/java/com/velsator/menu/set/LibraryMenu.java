/*
 * Builds the library part of a menu-driven UI. The root menu shows the last read book, counts of
 * books, authors, genres and groups, and a clear-library action, and each of these opens a
 * drill-down menu. Every menu is built from LibraryManager, GenreManager or GroupManager data at
 * the moment it is requested, and each list of books is shown through getMenuForBooks, which opens
 * BookMenu. MenuView does the navigation: nextMenu pushes a child, previousMenu returns to a
 * parent and updateMenu replaces the current menu. Each builder makes a back event that calls the
 * builder again with the same arguments and gives it to its children, so going back re-reads the
 * data instead of reusing an old menu.
 */
package com.velsator.menu.set;

import com.velsator.R;
import com.velsator.managers.GenreManager;
import com.velsator.managers.GroupManager;
import com.velsator.managers.I18N;
import com.velsator.managers.LibraryManager;
import com.velsator.menu.BookLabel;
import com.velsator.menu.Event;
import com.velsator.menu.Label;
import com.velsator.menu.Menu;
import com.velsator.menu.Separator;
import com.velsator.objects.Genre;
import com.velsator.objects.GroupElements;
import com.velsator.objects.book.Author;
import com.velsator.objects.book.Book;
import com.velsator.objects.book.Group;
import com.velsator.utils.MessageBox;
import com.velsator.utils.UI;
import com.velsator.view.MenuView;

import java.util.List;

/**
 * Builds and returns menu for 'Library' main menu item.
 * 
 */
public class LibraryMenu
{
	/**
	 * Shared LibraryManager singleton used by the root menu and by getGroupItems. It is read once,
	 * when the LibraryMenu is created.
	 */
	LibraryManager lm = LibraryManager.instance;
	
	/**
	 * backEvent is what the root menu's back action runs. It is also passed unchanged to every
	 * rebuild of this menu, so the way out of the library stays the same however many times the
	 * menu is rebuilt.
	 */
	public Menu getLibraryMenu(final MenuView view, final Event backEvent) throws Exception
	{		
		final Menu menu = new Menu(view);
		
		// Children get this event instead of backEvent. Returning from any submenu rebuilds the
		// whole root, so counts and the last read book reflect changes made below, such as a
		// removed book.
		final Event commonBackEvent = new Event()
		{
			@Override
			public void execute() throws Exception
			{
				view.previousMenu(getLibraryMenu(view, backEvent));
			}
		};
		
		menu.setBackEvent(backEvent);
		menu.setTitle(I18N.get(R.string.library));
		menu.setIcon(UI.getImage(R.drawable.library));
		
		/* last opened book */
		final Label lastBookLabel = new Label();
		final Book lastBook = lm.getLastReadBook();
		// The last-read item is added only when there is a last read book, so an empty library
		// starts with the all-books item.
		if(lastBook != null)
		{
			lastBookLabel.setText(I18N.get(R.string.lastOpenBook));
			lastBookLabel.setComment(lastBook.title);
			lastBookLabel.setIcon(UI.getImage(R.drawable.open_book));
			lastBookLabel.setExpandable(true);
			lastBookLabel.setClickEvent(new Event()
			{	
				@Override
				public void execute() throws Exception
				{
					// The book menu gets commonBackEvent, so leaving it rebuilds this menu and the
					// last-read entry is read again.
					view.nextMenu(new BookMenu().getBookMenu(view, commonBackEvent, lastBook));
				}
			});
			
			menu.addMenuItem(lastBookLabel);
		}
		
		/* all books */
		final List<Book> books = lm.getAllBooks();
		final Label allBooksLabel = new Label();
		allBooksLabel.setText(I18N.get(R.string.allBooks));
		// A null list counts as zero. The singular word is used only for exactly one, so 1 gives
		// "1" plus the book string, and 0 or 3 give the plural string.
		allBooksLabel.setComment(
				(books == null ? 0 : books.size()) + " " +
				(books != null && books.size() == 1 ? I18N.get(R.string.book) : I18N.get(R.string.books)));
		allBooksLabel.setExpandable(true);
		allBooksLabel.setIcon(UI.getImage(R.drawable.books));
		allBooksLabel.setClickEvent(new Event()
		{	
			@Override
			public void execute() throws Exception
			{
				// The list is fetched again on click instead of reusing the books captured above,
				// so it matches the library at the moment of the click.
				view.nextMenu(getMenuForBooks(lm.getAllBooks(), view, commonBackEvent));
			}
		});
		menu.addMenuItem(allBooksLabel);
		
		
		/* all authors */
		final List<Author> authors = lm.getAllAuthors();
		final Label allAuthorsLabel = new Label();
		allAuthorsLabel.setText(I18N.get(R.string.allAuthors));
		allAuthorsLabel.setComment(
				(authors == null ? 0 : authors.size()) + " " +
				(authors != null && authors.size() == 1 ? I18N.get(R.string.author) : I18N.get(R.string.authors)));
		allAuthorsLabel.setExpandable(true);
		allAuthorsLabel.setClickEvent(new Event()
		{	
			@Override
			public void execute() throws Exception
			{
				view.nextMenu(getAllAuthorsMenu(view, commonBackEvent));
			}
		});
		allAuthorsLabel.setIcon(UI.getImage(R.drawable.authors));
		menu.addMenuItem(allAuthorsLabel);
		
		/* all genres */
		final Label allGenresLabel = new Label();
		allGenresLabel.setText(I18N.get(R.string.allGenres));
		// Only top-level genres that have books are counted, which matches what getAllGenresMenu
		// lists.
		final List<Genre> topGenres = GenreManager.getInstance().getTopGenresWithBooksOnly();
		allGenresLabel.setComment(topGenres.size() + " " +
				(topGenres.size() == 1 ? I18N.get(R.string.genre) : I18N.get(R.string.genres)));
		allGenresLabel.setExpandable(true);
		allGenresLabel.setIcon(UI.getImage(R.drawable.genres));
		allGenresLabel.setClickEvent(new Event()
		{	
			@Override
			public void execute() throws Exception
			{
				view.nextMenu(getAllGenresMenu(view, commonBackEvent));
			}
		});
		menu.addMenuItem(allGenresLabel);
		
		/* all groups */
		final List<Group> groups = lm.getAllGroups();
		final Label allGroupsLabel = new Label();
		allGroupsLabel.setText(I18N.get(R.string.allGroups));
		// The count comes from LibraryManager.getAllGroups, while getAllGroupsMenu lists
		// GroupManager.getGroups.
		allGroupsLabel.setComment(
				(groups == null ? 0 : groups.size()) + " " +
				(groups != null && groups.size() == 1 ? I18N.get(R.string.group) : I18N.get(R.string.group)));
		allGroupsLabel.setExpandable(true);
		allGroupsLabel.setIcon(UI.getImage(R.drawable.groups));
		allGroupsLabel.setClickEvent(new Event()
		{	
			@Override
			public void execute() throws Exception
			{
				view.nextMenu(getAllGroupsMenu(view, commonBackEvent));
			}
		});
		menu.addMenuItem(allGroupsLabel);
		
		/* manage library */
		final Separator separator = new Separator();
		separator.setText(I18N.get(R.string.manageLibrary));
		menu.addMenuItem(separator);
		
		final Label clearLibraryLabel = new Label();
		clearLibraryLabel.setText(I18N.get(R.string.clearLibrary));
		clearLibraryLabel.setComment(I18N.get(R.string.deleteLibrary));
		clearLibraryLabel.setIcon(UI.getImage(R.drawable.delete));
		// Clearing asks for confirmation first. Only the yes button has a click event, so no just
		// closes the box.
		clearLibraryLabel.setClickEvent(new Event()
		{	
			@Override
			public void execute() throws Exception
			{
				MessageBox box = new MessageBox(view);
				box.setTitle(I18N.get(R.string.clearLibrary));
				box.setText(I18N.get(R.string.deleteAll));
				box.setButtonText1(I18N.get(R.string.yes));
				box.setButtonClick1(new Event()
				{				
					@Override
					public void execute() throws Exception
					{
						LibraryManager.instance.cleanLibrary();
						// updateMenu replaces the current menu in place with a freshly built root.
						// Because the rebuild uses the original backEvent, the back action out of
						// the library still works after clearing.
						view.updateMenu(getLibraryMenu(view, backEvent));
					}
				});
				box.setButtonText2(I18N.get(R.string.no));
				
				view.showMessageBox(box);
			}
		});
		menu.addMenuItem(clearLibraryLabel);
		
		return menu;
	}
	
	/**
	 * Shows one item per book in books, which must be non-null because it is iterated directly.
	 * Authors, genres, group elements and the all-books item all reach their books through here.
	 */
	private Menu getMenuForBooks(final List<Book> books, final MenuView view, final Event backEvent)
	{
		final Menu menu = new Menu(view);
		
		menu.setTitle(I18N.get(R.string.allBooks));
		// Text shown when books is empty.
		menu.setNoItemsText(I18N.get(R.string.noBooksInLibrary));
		menu.setIcon(UI.getImage(R.drawable.books));
		menu.setBackEvent(backEvent);
		
		final Event commonBackEvent = new Event()
		{
			@Override
			public void execute() throws Exception
			{
				// The rebuild reuses the same books list object; it does not query the library
				// again.
				view.previousMenu(getMenuForBooks(books, view, backEvent));
			}
		};
		
		for(final Book book : books)
		{
			final BookLabel bookLabel = new BookLabel(view);
			bookLabel.setBook(book);
			bookLabel.setExpandable(true);
			bookLabel.setClickEvent(new Event()
			{
				@Override
				public void execute() throws Exception
				{
					// The click outcome depends on status and source. Status 0 gives the not-ready
					// box. A missing source offers removal. A present source with status 1 or 2
					// opens the book menu. Any other status with a present source does nothing.
					if(book.getStatus() == 0) /* book is not ready */
					{
						MessageBox box = new MessageBox(view);
						box.setTitle(I18N.get(R.string.bookNotReady));
						box.setText(I18N.get(R.string.bookNotReadyMessage));
						box.setButtonText1("OK");
						view.showMessageBox(box);
					}
					else if(!book.isSourceAvailable()) /* source file not found */
					{
						MessageBox box = new MessageBox(view);
						box.setTitle(I18N.get(R.string.sourceNotFound));
						box.setText(I18N.get(R.string.sourceNotFoundMessage));
						box.setButtonText1(I18N.get(R.string.yes));
						box.setButtonClick1(new Event()
						{							
							@Override
							public void execute() throws Exception
							{
								// Removes the book through LibraryManager, then redraws this list
								// in place from the same books list and the original backEvent.
								LibraryManager.instance.removeBook(book, false);
								view.updateMenu(getMenuForBooks(books, view, backEvent));
							}
						});
						box.setButtonText2(I18N.get(R.string.no));
						view.showMessageBox(box);
					}
					else if(book.isSourceAvailable() && 
							(book.getStatus() == 1 || book.getStatus() == 2))
					{
						// The condition above also checks isSourceAvailable again. This is the
						// only branch that opens BookMenu from the book lists.
						view.nextMenu(new BookMenu().getBookMenu(view, commonBackEvent, book));
					}								
				}
			});
			menu.addMenuItem(bookLabel);
		}
		
		return menu;
	}
	
	/**
	 * Lists every author with their book count. Selecting one shows that author's books through
	 * getMenuForBooks.
	 */
	private Menu getAllAuthorsMenu(final MenuView view, final Event backEvent)
	{
		final Menu menu = new Menu(view);
		
		menu.setTitle(I18N.get(R.string.authors));
		menu.setNoItemsText(I18N.get(R.string.noAuthorsInLibrary));
		menu.setIcon(UI.getImage(R.drawable.authors));
		menu.setBackEvent(backEvent);
		
		final Event commonBackEvent = new Event()
		{
			@Override
			public void execute() throws Exception
			{
				view.previousMenu(getAllAuthorsMenu(view, backEvent));
			}
		};
		
		// Authors are read at build time, so a rebuild through commonBackEvent picks up changes.
		final List<Author> authors = LibraryManager.instance.getAllAuthors();
		
		for(final Author author : authors)
		{
			final Label authorLabel = new Label();
			
			authorLabel.setText(author.getAuthorName());
			// Singular is used only for exactly one book, the same rule as the root counts.
			authorLabel.setComment(author.getBooks().size() + " " + 
					(author.getBooks().size() == 1 ? I18N.get(R.string.book) : I18N.get(R.string.books)));
			authorLabel.setIcon(UI.getImage(R.drawable.authors));
			authorLabel.setExpandable(true);
			authorLabel.setClickEvent(new Event()
			{
				@Override
				public void execute() throws Exception
				{
					view.nextMenu(getMenuForBooks(author.getBooks(), view, commonBackEvent));
				}
			});
			
			menu.addMenuItem(authorLabel);
		}
		
		return menu;
	}
	
	/**
	 * Lists top-level genres that have books. Selecting one shows that genre's books.
	 */
	private Menu getAllGenresMenu(final MenuView view, final Event backEvent)
	{
		final Menu menu = new Menu(view);
		
		menu.setTitle(I18N.get(R.string.allGenres));
		menu.setIcon(UI.getImage(R.drawable.genres));
		menu.setBackEvent(backEvent);
		
		final Event commonBackEvent = new Event()
		{
			@Override
			public void execute() throws Exception
			{
				view.previousMenu(getAllGenresMenu(view, backEvent));
			}
		};
		
		final List<Genre> genres = GenreManager.getInstance().getTopGenresWithBooksOnly();
		
		for(final Genre genre : genres)
		{
			final Label genreLabel = new Label();
			
			genreLabel.setText(genre.getName());
			// Each count is the size of the genre's own book list, which is also the list that is
			// opened.
			genreLabel.setComment(genre.getBooks().size() + " " + 
					(genre.getBooks().size() == 1 ? I18N.get(R.string.book) : I18N.get(R.string.books)));
			genreLabel.setIcon(UI.getImage(R.drawable.genres));
			genreLabel.setExpandable(true);
			genreLabel.setClickEvent(new Event()
			{
				@Override
				public void execute() throws Exception
				{
					view.nextMenu(getMenuForBooks(genre.getBooks(), view, commonBackEvent));
				}
			});
			
			menu.addMenuItem(genreLabel);
		}
		
		return menu;
	}
	
	/**
	 * Lists the groups from GroupManager. Selecting one opens getGroupItems, which splits the
	 * library into that group's elements.
	 */
	private Menu getAllGroupsMenu(final MenuView view, final Event backEvent)
	{
		final Menu menu = new Menu(view);
		
		menu.setTitle(I18N.get(R.string.allGroups));
		menu.setIcon(UI.getImage(R.drawable.groups));
		menu.setBackEvent(backEvent);
		
		final Event commonBackEvent = new Event()
		{
			@Override
			public void execute() throws Exception
			{
				view.previousMenu(getAllGroupsMenu(view, backEvent));
			}
		};
		
		final List<Group> groups = GroupManager.getInstance().getGroups();
		
		for(final Group group : groups)
		{
			final Label groupLabel = new Label();
			
			groupLabel.setText(group.getName());
			groupLabel.setIcon(UI.getImage(R.drawable.groups));
			groupLabel.setExpandable(true);
			groupLabel.setClickEvent(new Event()
			{	
				@Override
				public void execute() throws Exception
				{
					view.nextMenu(getGroupItems(group, view, commonBackEvent));
				}
			});
			
			menu.addMenuItem(groupLabel);
		}
		
		return menu;
	}
	
	/**
	 * Shows one item per element produced by the group's processor. The elements are recomputed
	 * from the whole library on every build, so going back through commonBackEvent regroups
	 * current books.
	 */
	private Menu getGroupItems(final Group group, final MenuView view, final Event backEvent)
	{
		final Menu menu = new Menu(view);
		
		menu.setTitle(group.getName());
		menu.setIcon(UI.getImage(R.drawable.groups));
		menu.setBackEvent(backEvent);
		
		final Event commonBackEvent = new Event()
		{
			@Override
			public void execute() throws Exception
			{
				view.previousMenu(getGroupItems(group, view, backEvent));
			}
		};
		
		// The processor receives all library books and returns named elements, each with its own
		// book list.
		final List<GroupElements> groups = group.getProcessor().processGroup(lm.getAllBooks());
		
		for(final GroupElements element : groups)
		{
			// The list is captured per element, so each click opens exactly the books counted in
			// that item's comment.
			final List<Book> books = element.getBooks();
			final Label elementLabel = new Label();
			
			elementLabel.setText(element.getName());
			elementLabel.setComment(books.size() + " " + 
					(books.size() == 1 ? I18N.get(R.string.book) : I18N.get(R.string.books)));
			elementLabel.setIcon(UI.getImage(R.drawable.groups));
			elementLabel.setExpandable(true);
			elementLabel.setClickEvent(new Event()
			{	
				@Override
				public void execute() throws Exception
				{
					view.nextMenu(getMenuForBooks(books, view, commonBackEvent));
				}
			});
			
			menu.addMenuItem(elementLabel);	
		}
		
		return menu;
	}
	
}
