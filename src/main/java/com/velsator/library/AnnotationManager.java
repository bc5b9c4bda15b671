/*
 * Keeps every bookmark in one in-memory list, filled by load from BookFinalizer, and answers
 * per-book queries by filtering that list on bookId and type. Writes go to both the list and
 * BookFinalizer. Type 0 holds the last read position, and save replaces an existing one for the
 * same book, reusing its id. Query results are new lists sorted by percent, so callers can change
 * them without touching the stored list.
 */
package com.velsator.library;

import com.velsator.database.entities.Book;
import com.velsator.database.entities.Bookmark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The manager that manages bookmarks
 */
public class AnnotationManager {

	/**
	 * Eagerly created singleton; the private constructor prevents other instances.
	 */
	public static AnnotationManager INSTANCE = new AnnotationManager();


	private List<Bookmark> bookmarks = new ArrayList<Bookmark>();

	private AnnotationManager() {
	}

	/**
	 * Replaces the whole list, so queries made before load see no bookmarks.
	 */
	public void load() throws IllegalAccessException, InstantiationException {
		bookmarks = BookFinalizer.loadAll(new Bookmark());
	}

	public Bookmark getLastReadPosition(Book book) {
		return getLastReadPositionForBook(book.getId());
	}

	// bookmark types: 0 = last read position, 1 = bookmark, 2 = table of contents entry
	private Bookmark getLastReadPositionForBook(int bookId) {
		for (Bookmark b : bookmarks) {
			if (b.bookId == bookId && b.type == 0) {
				return b;
			}
		}

		// Null when the book has no saved position yet.
		return null;
	}

	public List<Bookmark> getContents(Book book) {
		return getContentForBook(book.getId());
	}

	private List<Bookmark> getContentForBook(int bookId) {
		List<Bookmark> res = new ArrayList<Bookmark>();
		for (Bookmark b : bookmarks) {
			if (b.bookId == bookId && b.type == 2) {
				res.add(b);
			}
		}

		return sort(res);
	}

	private List<Bookmark> sort(List<Bookmark> res) {
		// Orders by percent ascending; equal positions compare as 0, so their relative
		// order is kept by the stable sort.
		Collections.sort(res, new Comparator<Bookmark>() {

			@Override
			public int compare(Bookmark b1, Bookmark b2) {
				if (b1.percent == b2.percent) {
					return 0;
				} else {
					return b1.percent > b2.percent ? 1
							: -1;
				}
			}
		});

		return res;
	}

	public List<Bookmark> getBookmarks(Book book) {
		return getBookmarksForBook(book.getId());
	}

	public List<Bookmark> getAllBookmarksForBook(Book book) {
		return getAllBookmarksForBook(book.getId());
	}

	private List<Bookmark> getBookmarksForBook(int bookId) {
		List<Bookmark> res = new ArrayList<Bookmark>();
		for (Bookmark b : bookmarks) {
			if (b.bookId == bookId && b.type == 1) {
				res.add(b);
			}
		}

		return sort(res);
	}

	/**
	 * Takes every type, including the last read position and contents entries.
	 */
	private List<Bookmark> getAllBookmarksForBook(int bookId) {
		List<Bookmark> res = new ArrayList<Bookmark>();
		for (Bookmark b : bookmarks) {
			if (b.bookId == bookId) {
				res.add(b);
			}
		}

		return sort(res);
	}

	/**
	 * A new last read position takes the old record's id and the old entry leaves the list, so
	 * saves through here keep one type-0 entry per book.
	 */
	public void save(Bookmark b) {
		if (b.type == 0) {
			Bookmark cb = getLastReadPositionForBook(b.bookId);
			if (cb != null) {
				b.setId(cb.getId());
				bookmarks.remove(cb);
			}
		}
		// Other types are appended with no duplicate check.
		bookmarks.add(b);
		processBookmark(b);
		BookFinalizer.save(b);
	}

	public void delete(Bookmark b) {
		bookmarks.remove(b);
		BookFinalizer.delete(b);
	}

	/**
	 * Unlike save, this does not replace an existing last read position.
	 */
	public void saveAll(List<Bookmark> bookmarks) {
		for (int i = 0; i < bookmarks.size(); i++) {
			processBookmark(bookmarks.get(i));
			this.bookmarks.add(bookmarks.get(i));
		}
		BookFinalizer.saveAll(bookmarks);
	}

	/**
	 * Each pass turns pairs of spaces into one, so "a   b" becomes "a  b" and then "a b". Both
	 * name and text must be non-null, or indexOf throws.
	 */
	private void processBookmark(Bookmark bookmark) {
		String name = bookmark.name;
		while (name.indexOf("  ") > -1) {
			name = name.replace("  ", " ");
		}
		bookmark.name = name;
		name = bookmark.text;
		while (name.indexOf("  ") > -1) {
			name = name.replace("  ", " ");
		}
		bookmark.text = name;

	}
}
