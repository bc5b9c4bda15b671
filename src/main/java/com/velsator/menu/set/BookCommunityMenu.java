/*
 * Builds community menus for one book: a top menu with rating and comment entries, a five-choice
 * rating menu, a comment-entry menu and a list of comments. Each submenu's back event rebuilds its
 * parent through previousMenu, so counts read from the book are current when the user returns.
 * Rating and commenting go through OPDSManager keyed by book.globalId. A book for which isNew() is
 * true and that is not yet registered is first registered from curentOPDSBook, and only books for
 * which isNew() is false are saved through LibraryManager.
 */
package com.velsator.menu.set;

import com.velsator.R;
import com.velsator.managers.I18N;
import com.velsator.managers.LibraryManager;
import com.velsator.managers.OPDSManager;
import com.velsator.menu.Event;
import com.velsator.menu.Input;
import com.velsator.menu.Label;
import com.velsator.menu.Menu;
import com.velsator.objects.book.Book;
import com.velsator.opds.OPDSBook;
import com.velsator.utils.MessageBox;
import com.velsator.utils.UI;
import com.velsator.utils.Utils;
import com.velsator.view.MenuView;

import java.util.List;

public class BookCommunityMenu {

	/**
	 * Set by getBookCommunityMenu and read later by the submenu handlers when they run, so the
	 * latest call decides which OPDSBook gets registered.
	 */
	private OPDSBook curentOPDSBook;
	
	public Menu getBookCommunityMenu(final MenuView view, final Book book, final OPDSBook opdsBook, final Event backEvent) {
		curentOPDSBook = opdsBook;
		final Menu menu = new Menu(view);
		menu.setTitle(book.title);
		menu.setBackEvent(backEvent);
		menu.setIcon(UI.getImage(R.drawable.community));
		// Passed to both submenus, so leaving either one rebuilds this menu from the current rate
		// and commentCount.
		final Event bookBackEvent = new Event() {
            @Override
            public void execute() throws Exception {
                view.previousMenu(BookCommunityMenu.this.getBookCommunityMenu(view, book, opdsBook, backEvent));
            }
        };
		Label l = new Label();
		l.setExpandable(true);
		l.setText(I18N.get(R.string.rate));
		l.setIcon(UI.getImage(R.drawable.rate));
		// A rate of exactly 0 is shown as not rated.
		if (book.rate == 0) {
			l.setComment(I18N.get(R.string.notRated));
		} else {
			l.setComment(I18N.get(R.string.rate)+": "+Utils.roundDouble(book.rate, 1));
		}
		l.setClickEvent(new Event() {
            @Override
            public void execute() throws Exception {
                view.nextMenu(BookCommunityMenu.this.getRateMenu(view, book, bookBackEvent));
            }
        });
		menu.addMenuItem(l);
		
		l = new Label();
		l.setExpandable(true);
		l.setText(I18N.get(R.string.comments));
		l.setIcon(UI.getImage(R.drawable.comments));
		if (book.commentCount == 0) {
			l.setComment(I18N.get(R.string.noComments));
		} else {
			l.setComment(I18N.get(R.string.comments)+": "+book.commentCount);
		}
		l.setClickEvent(new Event() {
            @Override
            public void execute() throws Exception {
                view.nextMenu(BookCommunityMenu.this.getCommentMenu(view, book, bookBackEvent));
            }
        });
		menu.addMenuItem(l);
		return menu;
	}
	
	private Menu getCommentMenu(final MenuView view, final Book book, final Event backEvent) {
		Menu menu = new Menu(view);
		menu.setTitle(book.title);
		menu.setBackEvent(backEvent);
		menu.setIcon(UI.getImage(R.drawable.comments));
		// Lets the comment list return to a freshly built comment menu that still keeps the
		// original backEvent.
		final Event bookBackEvent = new Event() {
            @Override
            public void execute() throws Exception {
                view.previousMenu(BookCommunityMenu.this.getCommentMenu(view, book, backEvent));
            }
        };
        final Input i = new Input();
		i.setText(I18N.get(R.string.sendComment));
		i.setMaxLength(200);
		i.setOnEnter(new Event() {
			public void execute() throws Exception {
				String value = i.getValue();
				// Null or whitespace-only input is ignored with no message.
				if (value!=null && !value.trim().equals("")) {
					// Registration must come before commentBook, because commentBook uses the
					// globalId.
					if (book.isNew() && !OPDSManager.instance.isBookRegistered(book.globalId)) {
						OPDSManager.instance.registerBook(curentOPDSBook);
					}
					// The comment is appended locally, and commentCount is then replaced by the
					// count that commentBook returns rather than incremented.
					book.comments.add(value);
					int count = OPDSManager.instance.commentBook(book.globalId, value);
					book.commentCount = count;
					if (!book.isNew()) {
						LibraryManager.instance.saveBook(book);
					}
					MessageBox box = new MessageBox(view);
                    box.setTitle(I18N.get(R.string.comment));
                    box.setText(I18N.get(R.string.commentMessage));
                    box.setButtonText1("OK");
                    box.setButtonClick1(new Event() {
                        @Override
                        public void execute() throws Exception {
                            // updateMenu swaps in a rebuilt comment menu, so the view-comments
                            // label shows the new count.
                            view.updateMenu(BookCommunityMenu.this.getCommentMenu(view, book, backEvent));
                        }
                    });
                    view.showMessageBox(box);
				}
			}
		});
		menu.addMenuItem(i);
		
		Label l = new Label();
		l.setExpandable(true);
		l.setText(I18N.get(R.string.viewComments));
		l.setComment(I18N.get(R.string.comments)+": "+book.commentCount);
		l.setClickEvent(new Event() {
            @Override
            public void execute() throws Exception {
                view.nextMenu(BookCommunityMenu.this.getBookCommentsMenu(view, book, bookBackEvent));
            }
        });
		menu.addMenuItem(l);
		
		return menu;
	}

	/**
	 * Each comment string serves as both the label text and its comment, and a click shows it in a
	 * message box with only an OK button.
	 */
	private Menu getBookCommentsMenu(final MenuView view, final Book book, Event backEvent) throws Exception {
		final Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.comments));
		menu.setBackEvent(backEvent);
		List<String> comments = book.comments;
		for (final String comment : comments) {
			Label l = new Label();
			l.setText(comment);
			l.setComment(comment);
			l.setClickEvent(new Event() {
                @Override
                public void execute() throws Exception {
                    MessageBox box = new MessageBox(view);
                    box.setTitle(I18N.get(R.string.comment));
                    box.setText(comment);
                    box.setButtonText1("OK");
                    view.showMessageBox(box);
                }
            });
			menu.addMenuItem(l);
		}
		return menu;
	}
	
	private Menu getRateMenu(final MenuView view, final Book book, final Event backEvent) {
		Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.rate)+" "+book.title);
		menu.setBackEvent(backEvent);
		menu.setIcon(UI.getImage(R.drawable.community));
		// One label for each rating from 1 to 5.
		for (int i=1; i<=5; i++) {
			Label l = new Label();
			l.setIcon(UI.getImage(R.drawable.rate));
			l.setText(I18N.get(R.string.rate)+": "+i);
			// The anonymous handlers need a final copy, because the loop variable i keeps
			// changing.
			final int rate = i;
			l.setClickEvent(new Event() {
                @Override
                public void execute() throws Exception {
                    MessageBox box = new MessageBox(view);
                    box.setTitle(I18N.get(R.string.rateBookTitle));
                    box.setText(I18N.get(R.string.rateBookText));
                    box.setButtonText1(I18N.get(R.string.yes));
                    box.setButtonClick1(new Event() {
                        @Override
                        public void execute() throws Exception {
                            // A new book that is not yet registered takes the chosen rate locally
                            // and is registered with it, and no rateBook call is made. In every
                            // other case, book.rate becomes whatever rateBook returns.
                            if (book.isNew()) {
                                // an unregistered book is registered together with its first rating
                                if (!OPDSManager.instance.isBookRegistered(book.globalId)) {
                                    curentOPDSBook.rate = rate;
                                    book.rate = rate;
                                    OPDSManager.instance.registerBook(curentOPDSBook);
                                } else {
                                    book.rate = OPDSManager.instance.rateBook(book.globalId, rate);
                                }
                            } else {
                                book.rate = OPDSManager.instance.rateBook(book.globalId, rate);
                            }
                            if (!book.isNew()) {
                                LibraryManager.instance.saveBook(book);
                            }
                            // backEvent here is the community menu's bookBackEvent, so confirming
                            // returns to a rebuilt community menu showing the new rate.
                            backEvent.execute();
                        }
                    });
                    box.setButtonText2(I18N.get(R.string.no));
                    view.showMessageBox(box);
                }
            });
			menu.addMenuItem(l);
		}
		return menu;
	}
}
