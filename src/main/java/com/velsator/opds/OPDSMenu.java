/*
 * Builds the menus for browsing an OPDS catalog: each feed URL is fetched through OPDS, turned
 * into a Menu of labels and cached per URL, so back events that rebuild a URL get the same Menu
 * back. Navigation entries open further feed menus, book entries open a per-book menu and external
 * entries open in the browser. The book menu adds books to the library, shows info and community
 * pages, and asks once for a download folder. Each download shows progress on the label it came
 * from and is registered with OPDSManager on a background thread.
 */
package com.velsator.opds;

import com.velsator.FoliantActivity;
import com.velsator.R;
import com.velsator.managers.DownloadManager;
import com.velsator.managers.I18N;
import com.velsator.managers.LibraryManager;
import com.velsator.managers.OPDSManager;
import com.velsator.managers.SettingsManager;
import com.velsator.menu.Event;
import com.velsator.menu.Label;
import com.velsator.menu.Menu;
import com.velsator.menu.MenuCacheManager;
import com.velsator.menu.UniversalLabel;
import com.velsator.menu.set.BookCommunityMenu;
import com.velsator.menu.set.FileSelectedEvent;
import com.velsator.menu.set.FileSystemMenu;
import com.velsator.objects.Button;
import com.velsator.objects.FileEntity;
import com.velsator.objects.book.Book;
import com.velsator.objects.book.ProgressChangedEvent;
import com.velsator.utils.MessageBox;
import com.velsator.utils.UI;
import com.velsator.view.BookInfoView;
import com.velsator.view.MenuView;
import com.velsator.view.components.InputDialog;
import com.velsator.view.components.InputDialogEvent;

import java.net.URLEncoder;

public class OPDSMenu {
	/**
	 * Feed client created with the catalog's root URL; also used to fetch search descriptions and
	 * next pages.
	 */
	private OPDS opds;
	/**
	 * Keyed by feed URL (search query URLs included), so pages appended by "view more" stay in the
	 * cached menu.
	 */
	private MenuCacheManager menuCache = new MenuCacheManager();
	
	public OPDSMenu(String url) {
		opds = new OPDS(url);
	}
	
	public Menu getOPDSMenu(final MenuView view, final Event backEvent) throws Exception {
		return getOPDSMenu(view, backEvent, opds.root);
	}
	
	/**
	 * The feed is fetched on every call, and the menu is built only when none is cached for this
	 * URL. Its back event rebuilds the same URL, which resolves to the cached menu.
	 */
	public Menu getOPDSMenu(final MenuView view, final Event backEvent, final String url) throws Exception {
		final OPDSRoot opdsRoot = opds.getData(url);
		Menu menu = menuCache.getCachedMenu(url);
		
		if (menu == null) {
			menu = new Menu(view);
			menuCache.add(url, menu);
			menu.setTitle(opdsRoot.title);
			menu.setBackEvent(backEvent);
			
			final Menu menu2 = menu;
			final Event commonBackEvent = new Event() { 
				public void execute() throws Exception {
					view.previousMenu(getOPDSMenu(view, backEvent, url));
				}
			};
			
			// The search item appears only on the root feed, and only if that feed has a search
			// link.
			if (opdsRoot.search != null && url.equals(opds.root)) {
				final UniversalLabel l = new UniversalLabel(view);
				l.setPrimeText(I18N.get(R.string.search));
				l.setIcon(UI.getImage(R.drawable.search));
				l.setExpandable(true);
				l.setClickEvent(new Event() { 
					public void execute() throws Exception {
						launchSearch(opdsRoot.search, view, commonBackEvent);
					}
				});
				menu.addMenuItem(l);
			}
			
			fillMenu(menu2, view, opdsRoot, commonBackEvent);
		}
		
		return menu;
	}
	
	private void launchSearch(final OPDSLink searchLink, final MenuView view, final Event backEvent) throws Exception {
		final OPDSSearch search = opds.getOPDSSearchInfo(searchLink.href);
		
		// The dialog starts empty. URLEncoder turns spaces into "+", and these are then rewritten,
		// so "war and peace" becomes war%20and%20peace.
		InputDialog.showDialog(search.title, search.label, "", 1, new InputDialogEvent() {
			public void execute(String value) throws Exception {
				// The typed value is URL-encoded into the {searchTerms} placeholder, and the
				// result is opened as an ordinary feed URL and cached under that URL.
				String query = search.url.replace("{searchTerms}", URLEncoder.encode(value, "UTF-8").replace("+", "%20"));
				view.nextMenu(getOPDSMenu(view, backEvent, query));
			}
		});
	}
	
	/**
	 * Appends one label per entry to the given menu, plus a "view more" item when the feed has a
	 * next page. It is reused to extend an existing menu.
	 */
	private void fillMenu(final Menu menu, final MenuView view, final OPDSRoot opdsRoot, final Event commonBackEvent) {
		// The icon extractor's queue is reset before this batch queues its own thumbnails.
		OPDSIconExtractor.clearQueue();
		
		for (final OPDSEntry entry : opdsRoot.entries) {
			final UniversalLabel l = new UniversalLabel(view);
			l.setPrimeText(entry.title);
			
			// book entry
			if (entry.getType() == 1) {
				// A plus icon marks books whose global id is already in the library.
				if (LibraryManager.instance.containsGlobalId(entry.id)) {
					l.setSecondIcon(UI.getImage(R.drawable.plus));
				}
				
				// Taller rows leave room for the author line.
				l.setHeight((int) (l.getHeight() * 1.5));
				
				if (entry.authors.size() > 0) {
					l.addSecondLine(entry.getAuthorString());
				}
				
				l.setClickEvent(new Event() { 
					public void execute() throws Exception {
						l.setSelected(false);
						
						OPDSBook book = new OPDSBook(entry);
						// The label is kept on the book so download progress can be drawn on it.
						book.menuItem = l;
						view.nextMenu(OPDSMenu.getOPDSBookMenu(view, commonBackEvent, book));
					}
				});
			// navigation entry
			} else if (entry.getType() == 0) {
				l.addSecondLine(entry.content);
				
				final OPDSLink link = entry.getForwardLink();
				// Navigation entries without a forward link are shown but not clickable.
				if (link != null) {
					l.setExpandable(true);
					l.setClickEvent(new Event() { 
						public void execute() throws Exception {
							l.setSelected(false);
							view.nextMenu(getOPDSMenu(view, commonBackEvent, link.href));
						}
					});
				}
			// external link entry
			} else if (entry.getType() == 2) {
				l.addSecondLine(entry.content);
				
				final OPDSLink link = entry.getHrefLink();
				l.setClickEvent(new Event() { 
					public void execute() throws Exception {
						l.setSelected(false);
						FoliantActivity.openURL(link.href);
					}
				});
			}
			
			// A null URL is passed when the entry has no thumbnail.
			OPDSIconExtractor.extractIcon(l, entry.getThumbnail() != null ? entry.getThumbnail().href : null);
			
			menu.addMenuItem(l);
		}
		
		if (opdsRoot.next != null) {
			final UniversalLabel l = new UniversalLabel(view);
			l.setPrimeText(I18N.get(R.string.viewMore));
			// The item removes itself, fetches the next page and appends its entries to this same
			// menu, adding a fresh "view more" if that page has a next link too.
			l.setClickEvent(new Event() { 
				public void execute() throws Exception {
					menu.removeItem(l);
					
					OPDSRoot newOPDS = opds.getData(opdsRoot.next.href);
					fillMenu(menu, view, newOPDS, commonBackEvent);

					view.updateMenu(menu);
				}
			});
			menu.addMenuItem(l);
		}
	}

	/**
	 * Not cached: each call creates a new menu, and the community page's back event rebuilds it
	 * this way.
	 */
	public static Menu getOPDSBookMenu(final MenuView view, final Event backEvent, final OPDSBook book) throws Exception {
		final Menu menu = new Menu(view);
		menu.setTitle(book.title);
		menu.setBackEvent(backEvent);
		
		final Event commonBackEvent = new Event() { 
			public void execute() throws Exception {
				view.previousMenu(getOPDSBookMenu(view, backEvent, book));
			}
		};
		
		// Returns from the info view to this menu, with the selection cleared and the menu
		// redrawn.
		final Event viewInfoBackEvent = new Event() { 
			public void execute() throws Exception {
				FoliantActivity.baseDisplay.setViewable(view, true, 500);
				view.deselectMenuItem();
				view.updateMenu(menu);
			}
		};
		
		Label l = new Label();
		l.setText(I18N.get(R.string.addToLibrary));
		l.setIcon(UI.getImage("add"));
		l.setClickEvent(new Event() { 
			public void execute() throws Exception {
				// An empty download folder means no folder has been chosen yet, so the user is
				// prompted before downloading.
				if ("".equals(SettingsManager.instance.getSettings().downloadFolder)) {
					downloadWithPrompt(view, backEvent, book);
				} else {
					download(book);
					backEvent.execute();
				}
			}
		});
		menu.addMenuItem(l);
		
		l = new Label();
		l.setText(I18N.get(R.string.bookInfo));
		l.setIcon(UI.getImage("info"));
		l.setClickEvent(new Event() { 
			public void execute() throws Exception {
				BookInfoView infoView = new BookInfoView(book, viewInfoBackEvent);
				Button b = new Button("Download");
				b.onClick = new Event() { 
					public void execute() throws Exception {
						FoliantActivity.baseDisplay.setViewable(view, true, 500);
						
						if ("".equals(SettingsManager.instance.getSettings().downloadFolder)) {
							downloadWithPrompt(view, backEvent, book);
						} else {
							download(book);
							viewInfoBackEvent.execute();
						}
					}
				};
				infoView.addButton(b);
				FoliantActivity.baseDisplay.setViewable(infoView, true, 500);
			}
		});
		menu.addMenuItem(l);
		
		l = new Label();
		l.setText(I18N.get(R.string.bookCommunity));
		l.setIcon(UI.getImage(R.drawable.community));
		l.setExpandable(true);
		l.setClickEvent(new Event() { 
			public void execute() throws Exception {
				// Rating, downloads and comments are refreshed from the short info when it is
				// available. Otherwise the book keeps its current values.
				OPDSBook sBook = OPDSManager.instance.getShortBookInfo(book.globalId);
				if (sBook != null) {
					book.rate = sBook.rate;
					book.downloads = sBook.downloads;
					book.comments = sBook.comments;
				}
				
				view.nextMenu(new BookCommunityMenu().getBookCommunityMenu(view, new Book(book), book, commonBackEvent));
			}
		});
		menu.addMenuItem(l);
		
		return menu;
	}
	
	/**
	 * On OK, the user picks a folder in a folder-only browser. The folder is saved to settings
	 * before downloading, so later downloads skip this prompt.
	 */
	static void downloadWithPrompt(final MenuView view, final Event commonBackEvent, final OPDSBook book) throws Exception {
		MessageBox box = new MessageBox(view);
		box.setTitle(I18N.get(R.string.firstTimeDownload));
		box.setText(I18N.get(R.string.firstTimeDownloadMessage));
		box.setButtonText1("OK");
		box.setButtonClick1(new Event() { 
			public void execute() throws Exception {
				FileSystemMenu fs = new FileSystemMenu();
				fs.setSelectFolderMode(true);
				fs.setSelectFolderText(I18N.get(R.string.useThisFolder));
				fs.setShowFiles(false);
				fs.setFolderSelectedEvent(new FileSelectedEvent() { 
					public void execute(FileEntity file, Event fileBackEvent) throws Exception {
						SettingsManager.instance.getSettings().downloadFolder = file.getPath();
						SettingsManager.instance.saveSettings();
						download(book);
						
						// A failure in the back event is printed and not propagated, after the
						// download has already started.
						try {
							commonBackEvent.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				view.nextMenu(fs.getRootMenu(view, commonBackEvent));
			}
		});
		view.showMessageBox(box);
	}
	
	/**
	 * Queues the book in the library and download managers. Progress goes to the book's label
	 * until it finishes.
	 */
	static void download(final OPDSBook opdsBook) throws Exception {
		final Book book = new Book(opdsBook);
		book.progressChangedEvent = new ProgressChangedEvent(){ 
			public void progress(float percent) {
				UniversalLabel menuItem = opdsBook.menuItem;
				if (menuItem != null) {
					// The progress bar is turned on at the first positive percentage.
					if (percent > 0 && !menuItem.isShowProgress()) {
						menuItem.setShowProgress(true);
					}
					
					menuItem.setSecondIcon(UI.getImage(R.drawable.download_small));
					menuItem.setProgress(percent);
					
					// Any value above 99 counts as finished. For example, 50 draws a half bar,
					// while 100 restores the plus icon and drops the label reference, so later
					// callbacks change nothing.
					if (percent > 99) {
						menuItem.setShowProgress(false);
						menuItem.setSecondIcon(UI.getImage(R.drawable.plus));
						opdsBook.menuItem = null;
					}
				}
			};
		};
		
		// Set before the book is handed to either manager.
		book.url = opdsBook.link;
		
		LibraryManager.instance.addBook(book);
		DownloadManager.instance.addBook(book);
		
		new Thread(new Runnable() { 
			public void run() {
				try{
					if (book.url != null) {
						// A first download registers the book with a count of 1, and later ones
						// are recorded against its global id. Any exception in this thread is
						// discarded.
						if (!OPDSManager.instance.isBookRegistered(opdsBook.globalId)) {
							opdsBook.downloads = 1;
							OPDSManager.instance.registerBook(opdsBook);
						} else {
							OPDSManager.instance.downloadBook(opdsBook.globalId);
						}
					}
				} catch (Exception e) {
				}
			}
		}).start();;
	}
}
