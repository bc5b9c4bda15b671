/*
 * Builds the menus a reader sees for one book in a MenuView. The top menu offers reading,
 * contents, bookmarks, quotes, jump-to, encoding, community info, details and deletion, and all
 * but the delete entries need getStatus() to return 1. Each submenu is built only when its entry
 * is clicked. Each one gets a back event that rebuilds the menu it came from using current data,
 * so a removed bookmark or a changed encoding shows up on return. Every entry that opens the text
 * goes through openBook with a Bookmark that gives the start position.
 */
package com.velsator.menu.set;

import android.text.InputType;

import com.velsator.FoliantActivity;
import com.velsator.R;
import com.velsator.managers.BookmarkManager;
import com.velsator.managers.I18N;
import com.velsator.managers.LibraryManager;
import com.velsator.managers.OPDSManager;
import com.velsator.menu.Event;
import com.velsator.menu.Input;
import com.velsator.menu.Label;
import com.velsator.menu.Menu;
import com.velsator.menu.Select;
import com.velsator.objects.book.Book;
import com.velsator.objects.book.Bookmark;
import com.velsator.objects.book.Quote;
import com.velsator.opds.OPDSBook;
import com.velsator.render.BookSourceRenderer;
import com.velsator.utils.MessageBox;
import com.velsator.utils.UI;
import com.velsator.utils.Utils;
import com.velsator.view.BookView;
import com.velsator.view.MenuView;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;

public class BookMenu {

	/**
	 * Set to the view passed to each getBookMenu call; the anonymous handlers inside getBookMenu
	 * use the view parameter, and the private builders use their own parameter.
	 */
	MenuView view = null;

	/**
	 * Assembles the top-level book menu; backEvent leaves the book menu entirely, while submenus
	 * return to a freshly rebuilt copy of this menu.
	 */
	public Menu getBookMenu(MenuView view, Event backEvent, Book book) throws Exception {
		this.view = view;
		Menu menu = new Menu(view);
		menu.setTitle(book.title);
		menu.setIcon(UI.getImage(R.drawable.book));
		menu.setBackEvent(backEvent);

		// Handed to submenus as their back action; it calls getBookMenu again so counts, comments
		// and the selected encoding reflect any change made in the submenu.
		Event commonBackEvent = new Event() {
			public void execute() throws Exception {
				view.previousMenu(getBookMenu(view, backEvent, book));
			}
		};

		// Read
		{
			Label l = new Label();

			// The read entry, like most entries below, exists only when getStatus() returns 1;
			// otherwise the menu holds just the delete entries.
			if (book.getStatus() == 1) {
				l.setText(I18N.get(R.string.read));
				l.setIcon(UI.getImage(R.drawable.open_book));

				Bookmark bookmark = BookmarkManager.instance.getLastReadPositionForBook(book);
				if (bookmark != null) {
					// The percentage prefix is dropped when the position is 0 or less, so a
					// bookmark at 0 shows only its name, while one at 12.5 shows "12.5% - "
					// followed by the name.
					String s = bookmark.percentagePosition > 0 ? Utils.roundDouble(bookmark.percentagePosition, 2) + "% - " : "";
					l.setComment(s + bookmark.name);
				}

				l.setClickEvent(new Event() {
					@Override
					public void execute() throws Exception {
						// Closing the reader rebuilds this book menu through updateMenu, so the
						// comment shows the newly saved last-read position.
						Event bookBackEvent = new Event() {
							public void execute() throws Exception {
								view.updateMenu(getBookMenu(view, backEvent, book));
							}
						};

						// bookmark can be null here when the book has no last-read position, and
						// it is passed on unchanged.
						openBook(view, book, bookmark, bookBackEvent);
					}
				});

				menu.addMenuItem(l);
			}
		}

		// Content
		{
			// The contents entry is skipped when the book has no content bookmarks, so clicking it
			// never opens an empty list.
			if (book.getStatus() == 1 && BookmarkManager.instance.getContentForBook(book).size() > 0) {
				Label l = new Label();
				l.setText(I18N.get(R.string.content));
				l.setIcon(UI.getImage(R.drawable.content));
				l.setExpandable(true);
				l.setClickEvent(new Event() {
					public void execute() throws Exception {
						Menu contentMenu = showContentMenu(view, book, commonBackEvent);
						view.nextMenu(contentMenu);
					}
				});

				menu.addMenuItem(l);
			}
		}

		// Bookmarks
		{
			if (book.getStatus() == 1 && BookmarkManager.instance.getBookmarksForBook(book).size() > 0) {
				Label l = new Label();
				l.setText(I18N.get(R.string.bookmarks));
				l.setIcon(UI.getImage(R.drawable.bookmarks));
				l.setExpandable(true);
				l.setClickEvent(new Event() {
					public void execute() throws Exception {
						view.nextMenu(getBookmarksMenu(view, book, commonBackEvent));
					}
				});

				menu.addMenuItem(l);
			}

		}

		// Quotes
		{
			if (book.getStatus() == 1 && book.getQuotes().size() > 0) {
				Label l = new Label();
				l.setText(I18N.get(R.string.quotes));
				l.setIcon(UI.getImage(R.drawable.quote));
				l.setExpandable(true);
				l.setClickEvent(new Event() {
					public void execute() throws Exception {
						view.nextMenu(getQuotesMenu(view, book, commonBackEvent));
					}
				});

				menu.addMenuItem(l);
			}
		}

		// Jump To
		{
			if (book.getStatus() == 1) {
				Label l = new Label();
				l.setText(I18N.get(R.string.jumpTo));
				l.setIcon(UI.getImage(R.drawable.jump));
				l.setExpandable(true);
				l.setClickEvent(new Event() {
					public void execute() throws Exception {
						view.nextMenu(getJumpToMenu(view, book, commonBackEvent));
					}
				});

				menu.addMenuItem(l);
			}
		}

		// Encoding
		{
			if (book.getStatus() == 1) {
				// The selectable encodings are every charset the runtime reports, in the map's
				// sorted key order, each shown by its display name and stored as the Charset
				// object.
				SortedMap<String, Charset> availableCharsets = Charset.availableCharsets();
				Set<String> keys = availableCharsets.keySet();

				final Select file = new Select(view);
				file.setText(I18N.get(R.string.bookEncoding));
				file.setIcon(UI.getImage(R.drawable.encoding));
				file.setMultiselect(false);

				for (String key : keys)
					file.addItem(availableCharsets.get(key).displayName(), availableCharsets.get(key));

				// Marks the book's current encoding as selected so the list opens on it.
				file.addSelectedItem(book.getEncoding());
				file.setCompleteSelectionEvent(new Event() {
					@Override
					public void execute() throws Exception {
						// The selected value is the Charset added with addItem. It is saved with
						// the book before the menu is rebuilt, so the rebuilt menu preselects it.
						book.setEncoding((Charset) file.getSelectedItem());
						LibraryManager.instance.saveBook(book);
						commonBackEvent.execute();
					}

				});

				menu.addMenuItem(file);
			}
		}

		// Book community
		{
			// Community info is fetched by globalId, so books without one get no community entry.
			if (book.getStatus() == 1 && book.globalId != null) {
				Label l = new Label();
				l.setText(I18N.get(R.string.bookCommunity));
				l.setIcon(UI.getImage(R.drawable.community));
				l.setExpandable(true);
				l.setClickEvent(new Event() {
					public void execute() throws Exception {
						// Refresh community info
						OPDSBook opdsBook = OPDSManager.instance.getShortBookInfo(book.globalId);

						// The fetched rate, downloads and comments overwrite the local copies, and
						// commentCount is recomputed from the list size, before the book is saved
						// and the community menu reads them.
						book.rate = opdsBook.rate;
						book.downloads = opdsBook.downloads;
						book.comments = opdsBook.comments;
						book.commentCount = opdsBook.comments.size();

						LibraryManager.instance.saveBook(book);

						// Show view
						view.nextMenu(new BookCommunityMenu().getBookCommunityMenu(view, book, null, commonBackEvent));
					}
				});

				menu.addMenuItem(l);
			}
		}

		// Info
		{
			if (book.getStatus() == 1) {
				Label l = new Label();
				l.setText(I18N.get(R.string.bookInfo));
				l.setIcon(UI.getImage(R.drawable.info));
				l.setClickEvent(new Event() {
					public void execute() throws Exception {
						MessageBox mb = new MessageBox(view);
						mb.setTitle(book.title);
						mb.setText(book.getMessageInfo());
						mb.setButtonText1("OK");
						view.showMessageBox(mb);
					}
				});

				menu.addMenuItem(l);
			}
		}

		// Delete
		{
			// Removes the book with removeBook's second argument set to false; the other entry
			// below passes true.
			Label l = new Label();
			l.setText(I18N.get(R.string.delete));
			l.setIcon(UI.getImage(R.drawable.delete));
			l.setClickEvent(new Event() {
				@Override
				public void execute() throws Exception {
					MessageBox mb = new MessageBox(view);
					mb.setTitle(I18N.get(R.string.deleteBook));
					mb.setText(I18N.get(R.string.deleteBookFromLibrary, book.title));
					mb.setButtonText1(I18N.get(R.string.yes));
					mb.setButtonClick1(new Event() {
						public void execute() throws Exception {
							LibraryManager.instance.removeBook(book, false);
							// Runs the caller's back event, not commonBackEvent, because
							// rebuilding this menu would show the book that was just removed.
							backEvent.execute();
						}
					});
					mb.setButtonText2(I18N.get(R.string.no));

					view.showMessageBox(mb);
				}
			});

			menu.addMenuItem(l);

			// The delete-with-source entry is offered only for books that are not inside a ZIP
			// archive.
			if (!book.isInZIPArchive()) {
				Label l2 = new Label();
				l2.setText(I18N.get(R.string.deleteWithSource));
				l2.setIcon(UI.getImage(R.drawable.delete));
				l2.setClickEvent(new Event() {
					@Override
					public void execute() throws Exception {
						MessageBox mb = new MessageBox(view);
						mb.setTitle(I18N.get(R.string.deleteBook));
						mb.setText(I18N.get(R.string.deleteBookAndSourceFromLibrary, book.title));
						mb.setButtonText1(I18N.get(R.string.yes));
						mb.setButtonClick1(new Event() {
							public void execute() throws Exception {
								LibraryManager.instance.removeBook(book, true);
								backEvent.execute();
							}
						});
						mb.setButtonText2(I18N.get(R.string.no));

						view.showMessageBox(mb);
					}
				});

				menu.addMenuItem(l2);

			}

		}

		return menu;
	}

	/**
	 * Lists the book's bookmarks as numbered entries. Each entry opens a menu for that bookmark,
	 * whose back action rebuilds this list so a deleted bookmark drops out.
	 */
	private Menu getBookmarksMenu(MenuView view, final Book book, final Event backEvent) {
		Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.bookmarks) + " - " + book.title);
		menu.setBackEvent(backEvent);
		menu.setIcon(UI.getImage(R.drawable.bookmarks));

		List<Bookmark> bookmarks = BookmarkManager.instance.getBookmarksForBook(book);

		final Event bookBackEvent = new Event() {
			public void execute() throws Exception {
				view.previousMenu(getBookmarksMenu(view, book, backEvent));
			}
		};

		// Gives 1-based labels: the first bookmark is shown as "Bookmark 1", the third as
		// "Bookmark 3".
		int i = 0;

		for (final Bookmark bookmark : bookmarks) {
			Label l = new Label();
			l.setText(I18N.get(R.string.bookmark) + " " + (i + 1));
			l.setComment(Utils.roundDouble(bookmark.percentagePosition, 2) + "% - " + bookmark.text);
			l.setExpandable(true);
			l.setClickEvent(new Event() {
				public void execute() throws Exception {
					view.nextMenu(getBookmarkMenu(view, book, bookBackEvent, bookmark));
				}
			});

			menu.addMenuItem(l);

			i++;
		}

		return menu;
	}

	/**
	 * Same pattern as the bookmark list, using the book's quotes, with each quote's text as the
	 * entry comment.
	 */
	private Menu getQuotesMenu(MenuView view, final Book book, final Event backEvent) throws Exception {
		Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.quotes) + " - " + book.title);
		menu.setBackEvent(backEvent);
		menu.setIcon(UI.getImage(R.drawable.quote));

		List<Quote> quotes = book.getQuotes();

		final Event bookBackEvent = new Event() {
			public void execute() throws Exception {
				view.previousMenu(getQuotesMenu(view, book, backEvent));
			}
		};

		int i = 0;

		for (final Quote quote : quotes) {
			Label l = new Label();
			l.setText(I18N.get(R.string.quote) + " " + (i + 1));
			l.setComment(quote.quote);
			l.setExpandable(true);
			l.setClickEvent(new Event() {
				public void execute() throws Exception {
					view.nextMenu(getQuoteMenu(view, book, bookBackEvent, quote));
				}
			});

			menu.addMenuItem(l);

			i++;
		}

		return menu;
	}

	/**
	 * Offers the start, the end and a typed percentage as targets; each builds a throwaway
	 * Bookmark that carries only positionData and opens the book there.
	 */
	private Menu getJumpToMenu(MenuView view, final Book book, final Event backEvent) {
		Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.jumpTo));
		menu.setBackEvent(backEvent);
		menu.setIcon(UI.getImage(R.drawable.jump));

		final Event bookBackEvent = new Event() {
			public void execute() throws Exception {
				view.updateMenu(getJumpToMenu(view, book, backEvent));
			}
		};

		Label l1 = new Label();
		l1.setText(I18N.get(R.string.begining));
		l1.setClickEvent(new Event() {
			public void execute() throws Exception {
				Bookmark bookmark = new Bookmark();
				// book.startPosition is cast to int to fit positionData.
				bookmark.positionData = (int) book.startPosition;
				openBook(view, book, bookmark, bookBackEvent);
			}
		});

		menu.addMenuItem(l1);

		Label l2 = new Label();
		l2.setText(I18N.get(R.string.end));
		l2.setClickEvent(new Event() {
			public void execute() throws Exception {
				Bookmark bookmark = new Bookmark();
				// The end target stops 100 units short of endPosition, the same offset the
				// percentage formula below uses as its 100% point.
				bookmark.positionData = (int) book.endPosition - 100;
				openBook(view, book, bookmark, bookBackEvent);
			}
		});

		menu.addMenuItem(l2);

		final Input i = new Input();
		i.setText(I18N.get(R.string.toPercent));
		// Sets only the decimal flag as the input constraint.
		i.setConstraint(InputType.TYPE_NUMBER_FLAG_DECIMAL);

		Bookmark bm = BookmarkManager.instance.getLastReadPositionForBook(book);
		if (bm != null) {
			// The field starts at the whole-number part of the last-read percentage, so 47.8 gives
			// "47", while the comment shows the value rounded to two places.
			i.setValue(String.valueOf((int) bm.percentagePosition));
			i.setComment(Utils.roundDouble(bm.percentagePosition, 2) + " %");
		} else {
			i.setValue("0");
			i.setComment("0.0 %");
		}

		i.setOnEnter(new Event() {
			@Override
			public void execute() throws Exception {
				Bookmark bookmark = new Bookmark();

				// Values are clamped to 0..100 before scaling. For example, with endPosition
				// 10100, an input of 50 gives 0.5 * 10000 = 5000, and 150 is clamped to 100 and
				// gives 10000.
				double percent = Double.parseDouble(i.getValue());
				if (percent >= 100)
					percent = 100;
				if (percent < 0)
					percent = 0;

				bookmark.positionData = (int) ((percent / 100.0) * (book.endPosition - 100));

				openBook(view, book, bookmark, bookBackEvent);
			}
		});

		menu.addMenuItem(i);

		return menu;
	}

	/**
	 * Actions for one quote: open the book at the quote's stored position, share its text under
	 * the book title, or delete it.
	 */
	private Menu getQuoteMenu(MenuView view, final Book book, final Event backEvent, final Quote quote) {
		Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.quote));
		menu.setBackEvent(backEvent);
		menu.setIcon(UI.getImage(R.drawable.quote));

		final Event bookBackEvent = new Event() {
			public void execute() throws Exception {
				view.previousMenu(getQuoteMenu(view, book, backEvent, quote));
			}
		};

		Label l1 = new Label();
		l1.setText(I18N.get(R.string.openInBook));
		l1.setIcon(UI.getImage(R.drawable.open_book));
		l1.setClickEvent(new Event() {
			public void execute() throws Exception {
				Bookmark bookmark = new Bookmark();
				bookmark.positionData = quote.position;
				openBook(view, book, bookmark, bookBackEvent);
			}
		});

		menu.addMenuItem(l1);

		Label l2 = new Label();
		l2.setText(I18N.get(R.string.share));
		l2.setIcon(UI.getImage(R.drawable.share));
		l2.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				FoliantActivity.share(book.title, quote.quote);
			}
		});

		menu.addMenuItem(l2);

		Label l3 = new Label();
		l3.setText(I18N.get(R.string.delete));
		l3.setIcon(UI.getImage(R.drawable.delete));
		l3.setClickEvent(new Event() {
			public void execute() throws Exception {
				// After the quote is removed from the book, backEvent rebuilds the quote list, so
				// the deleted quote no longer appears.
				book.removeQuote(quote);

				backEvent.execute();
			}
		});

		menu.addMenuItem(l3);

		return menu;
	}

	/**
	 * Actions for one bookmark. Opening passes the stored bookmark itself to the renderer.
	 * Deleting removes it through BookmarkManager and then runs backEvent, which rebuilds the
	 * bookmark list.
	 */
	private Menu getBookmarkMenu(MenuView view, final Book book, final Event backEvent, final Bookmark bookmark) {
		Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.bookmark));
		menu.setBackEvent(backEvent);
		menu.setIcon(UI.getImage(R.drawable.bookmarks));

		final Event bookBackEvent = new Event() {
			public void execute() throws Exception {
				view.previousMenu(getBookmarkMenu(view, book, backEvent, bookmark));
			}
		};

		Label l1 = new Label();
		l1.setText(I18N.get(R.string.openInBook));
		l1.setIcon(UI.getImage(R.drawable.open_book));
		l1.setClickEvent(new Event() {
			public void execute() throws Exception {
				openBook(view, book, bookmark, bookBackEvent);
			}
		});

		menu.addMenuItem(l1);

		Label l2 = new Label();
		l2.setText(I18N.get(R.string.delete));
		l2.setIcon(UI.getImage(R.drawable.delete));
		l2.setClickEvent(new Event() {
			public void execute() throws Exception {
				BookmarkManager.instance.removeBookmark(bookmark);

				backEvent.execute();
			}
		});

		menu.addMenuItem(l2);

		return menu;
	}

	/**
	 * Records the book as last read before building the renderer, then replaces the base display's
	 * content with a BookView; backEvent is what the BookView receives for returning to the menus.
	 */
	private void openBook(MenuView view, Book book, Bookmark bookmark, Event backEvent) throws Exception {
		// Select current book
		LibraryManager.instance.setLastReadBook(book);

		// Open book
		BookSourceRenderer renderer = new BookSourceRenderer(view.getDisplay(), book, bookmark);
		BookView bookView = new BookView(renderer, view, backEvent);

		FoliantActivity.baseDisplay.setViewable(bookView, true, 500);
	}

	/**
	 * Lists the book's content bookmarks by name; each entry opens the book directly at that
	 * bookmark, and returning rebuilds this list with updateMenu.
	 */
	private Menu showContentMenu(MenuView view, final Book book, Event backEvent) {
		Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.content) + " - " + book.title);
		menu.setBackEvent(backEvent);

		List<Bookmark> content = BookmarkManager.instance.getContentForBook(book);

		final Event bookBackEvent = new Event() {
			public void execute() throws Exception {
				view.updateMenu(showContentMenu(view, book, backEvent));
			}
		};

		for (final Bookmark bookmark : content) {
			Label l = new Label();
			l.setText(bookmark.name);
			// The comment is the rounded percentage, plus " - " and the text only when the text is
			// not exactly empty: "12.5%" or "12.5% - text".
			l.setComment(Utils.roundDouble(bookmark.percentagePosition, 2) + "%" + ("".equals(bookmark.text) ? "" : " - " + bookmark.text));
			l.setClickEvent(new Event() {
				public void execute() throws Exception {
					openBook(view, book, bookmark, bookBackEvent);
				}
			});

			menu.addMenuItem(l);
		}

		return menu;
	}
}
