/*
 * Builds the online-libraries section. Its root menu has two OPDS catalog entries and two
 * server-backed lists, latest commented books and most read books, which OPDSManager fetches page
 * by page. A catalog entry passes a feed address to OPDSMenu, which builds the browsing menu. The
 * two lists are built once per OPDSCatalogMenu instance and kept in fields, so reopening one keeps
 * every page already loaded. Each list item opens OPDSMenu.getOPDSBookMenu, and a trailing "view
 * more" item appends the next page to the same menu.
 */
package com.velsator.menu.set;

import com.velsator.R;
import com.velsator.managers.I18N;
import com.velsator.managers.LibraryManager;
import com.velsator.managers.OPDSManager;
import com.velsator.menu.Event;
import com.velsator.menu.Label;
import com.velsator.menu.Menu;
import com.velsator.menu.Separator;
import com.velsator.menu.UniversalLabel;
import com.velsator.opds.OPDSBook;
import com.velsator.opds.OPDSIconExtractor;
import com.velsator.opds.OPDSMenu;
import com.velsator.utils.UI;
import com.velsator.utils.Utils;
import com.velsator.view.MenuView;

import java.io.IOException;
import java.util.List;

/**
 * Builds and returns menu for 'Online libraries' main menu item.
 * 
 */
public class OPDSCatalogMenu
{
	/**
	 * Cached menus, null until first opened. They live as long as this OPDSCatalogMenu instance.
	 */
	Menu lastCommentedMenu = null;
	Menu mostReadingMenu = null;
	
	/**
	 * The root is rebuilt on every call, but the two list submenus stay cached on this instance.
	 */
	public Menu getOnlineLibrariesMenu(final MenuView view, final Event backEvent) throws IOException
	{
		final Menu menu = new Menu(view);
		
		menu.setTitle(I18N.get(R.string.whereToSearch));
		menu.setIcon(UI.getImage(R.drawable.online));
		menu.setBackEvent(backEvent);
		
		final Event commonBackEvent = new Event()
		{
			@Override
			public void execute() throws Exception
			{
				view.previousMenu(getOnlineLibrariesMenu(view, backEvent));
			}
		};
		
		final Label feedbooksLabel = new Label();
		
		feedbooksLabel.setText("Feedbooks");
		feedbooksLabel.setIcon(UI.getImage(R.drawable.feedbooks));
		feedbooksLabel.setExpandable(true);
		feedbooksLabel.setClickEvent(new Event()
		{
			@Override
			public void execute() throws Exception
			{
				// The catalog menu gets commonBackEvent, so returning rebuilds this root.
				view.nextMenu(new OPDSMenu("http://www.feedbooks.com/catalog.atom").getOPDSMenu(view, commonBackEvent));
			}
		});
		
		menu.addMenuItem(feedbooksLabel);
		
		final Label flibustaLabel = new Label();
		
		flibustaLabel.setText("Flibusta");
		flibustaLabel.setIcon(UI.getImage(R.drawable.flibusta));
		flibustaLabel.setExpandable(true);
		flibustaLabel.setClickEvent(new Event()
		{			
			@Override
			public void execute() throws Exception
			{
				view.nextMenu(new OPDSMenu("http://81.1.213.130:8091/opds/").getOPDSMenu(view, commonBackEvent));
			}
		});
		menu.addMenuItem(flibustaLabel);		
		
		final Separator other = new Separator();
		
		other.setText(I18N.get(R.string.other));
		menu.addMenuItem(other);
		
		final Label lastCommentedLabel = new Label();
		
		lastCommentedLabel.setText(I18N.get(R.string.lastCommented));
		lastCommentedLabel.setComment(I18N.get(R.string.searchForLastCommented));
		lastCommentedLabel.setIcon(UI.getImage(R.drawable.comments));
		lastCommentedLabel.setExpandable(true);
		lastCommentedLabel.setClickEvent(new Event()
		{	
			@Override
			public void execute() throws Exception
			{
				view.nextMenu(getLastCommentedBooks(view, commonBackEvent));
			}
		});
		
		menu.addMenuItem(lastCommentedLabel);
		
		final Label mostReadingLabel = new Label();
		
		mostReadingLabel.setText(I18N.get(R.string.mostReading));
		mostReadingLabel.setIcon(UI.getImage(R.drawable.books));
		mostReadingLabel.setExpandable(true);
		mostReadingLabel.setClickEvent(new Event()
		{	
			@Override
			public void execute() throws Exception
			{
				view.nextMenu(getMostReadingBooks(view, commonBackEvent));
			}
		});
		
		menu.addMenuItem(mostReadingLabel);
		
		return menu;
	}
	
	private Menu getLastCommentedBooks(final MenuView view, final Event backEvent) throws Exception
	{
		// Built only on the first call. Later calls return the same menu with its loaded pages,
		// and the backEvent from the first call stays attached.
		if(lastCommentedMenu == null)
		{
			lastCommentedMenu = new Menu(view);
			
			lastCommentedMenu.setTitle(I18N.get(R.string.lastCommented));
			lastCommentedMenu.setIcon(UI.getImage(R.drawable.comments));
			lastCommentedMenu.setBackEvent(backEvent);
			
			final Event commonBackEvent = new Event()
			{
				@Override
				public void execute() throws Exception
				{
					// Because the menu is cached, this returns the existing menu rather than a new
					// one.
					view.previousMenu(getLastCommentedBooks(view, backEvent));
				}
			};
			
			// Loading starts at page 1.
			fillMenuWithLastComments(view, lastCommentedMenu, commonBackEvent, 1);
		}
		
		return lastCommentedMenu;
	}
	
	/**
	 * Appends the books of one page to menu. If the page is not empty, it then adds a "view more"
	 * item that loads the next page.
	 */
	private void fillMenuWithLastComments(final MenuView view, final Menu menu, final Event commonBackEvent, final int page) throws Exception
	{	
		final List<OPDSBook> opdsBooks = OPDSManager.instance.getLastCommentedBooks(page);
		
		for(final OPDSBook book : opdsBooks)
		{
			final UniversalLabel bookLabel = new UniversalLabel(view);
			
			// Links the book to its label so later code can reach the label through the book, and
			// the icon extraction below targets this label.
			book.menuItem = bookLabel;	
			if(LibraryManager.instance.containsGlobalId(book.globalId))
			{
				// The second icon marks books whose global id is already in the local library.
				bookLabel.setSecondIcon(UI.getImage(R.drawable.plus));
			}
			bookLabel.setPrimeText(book.title);
			// The label is made half again as tall to hold two second lines; the int cast
			// truncates, so a height of 41 becomes 61.
			bookLabel.setHeight((int) (bookLabel.getHeight() * 1.5));
			bookLabel.addSecondLine(book.authors);
			bookLabel.addSecondLine(book.lastComment);
			bookLabel.setClickEvent(new Event()
			{	
				@Override
				public void execute() throws Exception
				{
					view.nextMenu(OPDSMenu.getOPDSBookMenu(view, commonBackEvent, book));
				}
			});
			OPDSIconExtractor.extractIcon(bookLabel, book.thumbLink);
			
			menu.addMenuItem(bookLabel);
		}
		
		if(opdsBooks.size() > 0)
		{
			final UniversalLabel viewMoreLabel = new UniversalLabel(view);
			
			viewMoreLabel.setPrimeText(I18N.get(R.string.viewMore));
			viewMoreLabel.setClickEvent(new Event()
			{	
				@Override
				public void execute() throws Exception
				{
					// The old "view more" item is removed first, so the next page's books and any
					// new "view more" end up after the books already shown. Example: page 1 adds
					// books and a view-more item; clicking it appends page 2; if page 3 is empty,
					// no further view-more item appears.
					menu.removeItem(viewMoreLabel);
					fillMenuWithLastComments(view, menu, commonBackEvent, page + 1);
					view.updateMenu(menu);
				}
			});
			
			menu.addMenuItem(viewMoreLabel);	
		}
	}
	
	private Menu getMostReadingBooks(final MenuView view, final Event backEvent) throws Exception
	{
		// Cached the same way as lastCommentedMenu, so loaded pages survive reopening.
		if(mostReadingMenu == null)
		{
			mostReadingMenu = new Menu(view);
			
			mostReadingMenu.setTitle(I18N.get(R.string.mostReading));
			mostReadingMenu.setIcon(UI.getImage(R.drawable.books));
			mostReadingMenu.setBackEvent(backEvent);
			
			final Event commonBackEvent = new Event()
			{
				@Override
				public void execute() throws Exception
				{
					view.previousMenu(getMostReadingBooks(view, backEvent));
				}
			};
			
			fillMenuWithMostReading(view, mostReadingMenu, commonBackEvent, 1);
		}
		
		return mostReadingMenu;
	}
	
	/**
	 * Same paging as fillMenuWithLastComments, but it reads the most read list and shows download
	 * count and rating.
	 */
	private void fillMenuWithMostReading(final MenuView view, final Menu menu, final Event commonBackEvent, final int page) throws Exception
	{	
		final List<OPDSBook> opdsBooks = OPDSManager.instance.getMostReadingBooks(page);
		
		for(final OPDSBook book : opdsBooks)
		{
			final UniversalLabel bookLabel = new UniversalLabel(view);
			
			book.menuItem = bookLabel;	
			if(LibraryManager.instance.containsGlobalId(book.globalId))
			{
				bookLabel.setSecondIcon(UI.getImage(R.drawable.plus));
			}
			
			bookLabel.setPrimeText(book.title);
			bookLabel.setHeight((int) (bookLabel.getHeight() * 1.5));
			bookLabel.addSecondLine(book.authors);
			bookLabel.addSecondLine(I18N.get(R.string.downloads) + ": " +  book.downloads + ", " + 
					I18N.get(R.string.rate) + ": " + Utils.roundDouble(book.rate, 2));
			bookLabel.setClickEvent(new Event()
			{	
				@Override
				public void execute() throws Exception
				{
					view.nextMenu(OPDSMenu.getOPDSBookMenu(view, commonBackEvent, book));
				}
			});
			OPDSIconExtractor.extractIcon(bookLabel, book.thumbLink);
			
			menu.addMenuItem(bookLabel);
		}
		
		if(opdsBooks.size() > 0)
		{
			final UniversalLabel viewMoreLabel = new UniversalLabel(view);
			
			viewMoreLabel.setPrimeText(I18N.get(R.string.viewMore));
			viewMoreLabel.setClickEvent(new Event()
			{	
				@Override
				public void execute() throws Exception
				{
					// Removing before filling keeps "view more" last; paging stops once a page
					// comes back empty.
					menu.removeItem(viewMoreLabel);
					fillMenuWithMostReading(view, menu, commonBackEvent, page + 1);
					view.updateMenu(menu);
				}
			});
			
			menu.addMenuItem(viewMoreLabel);	
		}
	}
}
