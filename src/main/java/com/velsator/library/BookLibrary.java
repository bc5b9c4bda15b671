/*
 * Keeps the library's books, authors and groups in memory as one shared instance and keeps them in
 * step with stored records through BookFinalizer. loadAll fills the lists from storage, then drops
 * books whose status is not 1. addBook and removeBook also update authors, genre shelves,
 * bookmarks, description and cover records. The current book is found through the lastReadBookId
 * setting.
 */
package com.velsator.library;

import android.graphics.Bitmap;

import com.velsator.config.GraphicsUtils;
import com.velsator.database.entities.Author;
import com.velsator.database.entities.Bookmark;
import com.velsator.database.entities.Book;
import com.velsator.database.entities.ExtendedBook;
import com.velsator.database.entities.Group;
import com.velsator.model.DbRecord;
import com.velsator.model.Genre;
import com.velsator.model.StoredImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BookLibrary {
	
	private List books;
	private List authors;
	private List series;
	private LibraryContext groups;
    private GenreCatalog genres;
	public static BookLibrary instance;

	static {
        // The single instance is created when the class loads.
        BookLibrary.instance = new BookLibrary();

	}

    private BookLibrary() {
        this.books = new ArrayList();
        this.authors = new ArrayList();
        this.series = new ArrayList();
        this.groups = LibraryContext.getInstance();
        this.genres = GenreCatalog.getInstance();
    }

	
	// Scales a bitmap down when it exceeds the cover size derived from the display.
	public static Bitmap fitBitmap(final Bitmap bitmap) {
		// Example: a large size of 200 gives h = 300 and w = 197. A 400x600 bitmap becomes
		// 200x300, then 197 wide and (int)(197 / 200.0 * 300) = 295 high, and is scaled to
		// 197x295.
		int h = (int)(DisplayScale.getLargeSize() * 1.5);
		int w = (int)(h / 1.52);
		Bitmap result = bitmap;
		// Only a bitmap larger in both dimensions is scaled; one larger in just one is returned
		// unchanged.
		if(bitmap.getHeight() > h && bitmap.getWidth() > w) {
			int height;
			int width;
			// A landscape bitmap is fitted to the width first, anything else to the height.
			if(bitmap.getWidth() > bitmap.getHeight()) {
				height = bitmap.getHeight() * w / bitmap.getWidth();
				width = w;
			} else {
				width = bitmap.getWidth() * h / bitmap.getHeight();
				height = h;
			}
			if(width > w) {
				height = (int)(w / (width + 0.0) * h);
				width = w;
			}
			if(height > h) {
				width = (int)(h / (height + 0.0) * w);
			} else {
				h = height;
			}
			// Here h holds the final height, which was lowered to the fitted height when it fit.
			result = GraphicsUtils.scaleSmooth(bitmap, width, h);
		}
		return result;
	}
	
	public final Author findAuthorById(final int id) {
		Author result = null;
 for(int i = 0; i < this.authors.size(); ++i) {
 final Author a = (Author)this.authors.get(i);
 if(a.getId() == id) {
 result = a;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns the stored author equal to the given one, or the given object itself when none
	 * matches.
	 */
	public final Author findEqualAuthor(final Author another) {
		Author g = another;
 for(int i = 0; i < this.authors.size(); ++i) {
 final Author a = (Author)this.authors.get(i);
 if(a.equals(another)) {
 g = a;
				break;
			}
		}
		return g;
	}

    public final Genre findGenre(final String code) {
        Genre result;
        // Gives the parent of the genre found by code, not the genre itself; an unknown code gives
        // null.
        if((result = (Genre)this.genres.getGenresByKey().get(code)) != null) {
            result = result.getParent();
        }
        return result;
    }
	
	public final void loadAll() throws IllegalAccessException, InstantiationException {
		// Authors and groups load before books, and the groups are handed to the shared library
		// context.
		this.authors = BookFinalizer.loadAll(new Author());
		this.series = BookFinalizer.loadAll(new Group());
		this.groups.setGroups(this.series);
		this.books = BookFinalizer.loadAll(new Book());
		AnnotationManager.INSTANCE.load();
 // Books are collected first and removed afterwards, so the books list is not changed while it is
 // being iterated.
 final List lost = new ArrayList();

		// books whose status is not 1 are dropped from the library on load
		for(Book book : (List<Book>)this.books) {
			if(book.getStatus() == 1) continue;
			lost.add(book);
		}

		for(int k = 0; k < lost.size(); ++k) {
			// false keeps the book files on disk.
			this.removeBook((Book)lost.get(k),false);
		}
	}
	
	public final void addBook(final Book book) {
		// New books go to the front. A book already present is not added twice, but it still gets
		// a new dateAdded and is saved again.
		if(!this.books.contains(book)) {
			this.books.add(0, book);
		}
        book.dateAdded = System.currentTimeMillis();
		for(int i = 0; i < book.getAuthorCount(); ++i) {
 final Author a = book.getAuthor(i);
 // An author is added only if no equal one is listed, but every author of the book is saved.
 if(!this.authors.contains(a)) {
				this.authors.add(a);
			}
			BookFinalizer.save(a);
		}
		BookFinalizer.save(book);
	}
	
	public final void removeBook(final Book book, final boolean removeFile) {
		// A book that is not in the list is ignored.
		if(this.books.contains(book)) {
 final List list = this.authors;
 // Authors left without books are deleted from storage inside the loop, but are removed from the
 // list only after it ends.
 final List lost = new ArrayList();

			// authors left without any book are deleted as well
			for(Author a : (List<Author>)list) {
				if(!a.getBooks().contains(book)) continue;
				a.getBooks().remove(book);
				if(a.getBooks().size() != 0) continue;
				lost.add(a);
				BookFinalizer.delete(a);
			}

			for(Author n : (List<Author>)lost) {
				list.remove(n);
			}

			// The book is taken off every root genre shelf.
			for(Genre shelf : (List<Genre>)this.genres.getRootGenres()) {
				shelf.getBooks().remove(book);
			}
 // Bookmarks, description and cover records are deleted before the book record itself.
 final List tmp = AnnotationManager.INSTANCE.getBookmarks(book);
			for(int k = 0; k < tmp.size(); ++k) {
				BookFinalizer.delete((DbRecord)tmp.get(k));
			}
			if(book.getDescription() != null) {
				BookFinalizer.delete(book.getDescription());
			}
			if(book.getCover() != null) {
				BookFinalizer.delete(book.getCover());
			}
			BookFinalizer.delete(book);
			this.books.remove(book);
			// The file is deleted only when removeFile is true and the book is not an archive.
			if(!book.isArchive() && removeFile) {
 final File f = new File(book.sourcePath);
				if(f.exists()) {
					f.delete();
				}
			}
		}
	}
	
	public final Book findBookByPath(final String path) {
		Book result = null;
 for(int i = 0; i < this.books.size(); ++i) {
 final Book book = (Book)this.books.get(i);
 if(book.sourcePath.equals(path)) {
 result = book;
				break;
			}
		}
		return result;
	}
	
	public final List getBooks() {
		return this.books;
	}
	
	public final List getAuthors() {
		return this.authors;
	}
	
	public final Genre findGenreByName(final String name) {
		// Null or empty input gives null; root genres are matched by their code.
		if(name == null || "".equals(name)) {
			return null;
		}
 for(Iterator iterator = this.genres.getRootGenres().iterator(); iterator.hasNext();) {
 final Genre shelf = (Genre)iterator.next();
 if(shelf.getCode().equals(name)) {
 return shelf;
			}
		}
		return null;
	}
	
	public final boolean containsBookWithId(final String id) {
		for(Book b : (List<Book>)this.books) {
			// Books without a globalId are skipped.
			if(b.globalId == null || !id.equals(b.globalId)) continue;
			return true;
		}
		return false;
	}
	
	public final List getGroups() {
		return this.groups.getGroups();
	}
	
	public static void saveBook(final Book book) {
		BookFinalizer.save(book);
	}
	
	public static void setCurrentBook(final Book book) throws IllegalAccessException, InstantiationException {
		// The settings are saved at once, so the choice outlasts a restart.
		SettingsHolder.INSTANCE.getSettings().lastReadBookId = book.getId();
		SettingsHolder.INSTANCE.save();
	}
	
	public final Book getCurrentBook() throws IllegalAccessException, InstantiationException {
		Book result = null;
 // Returns null when no loaded book has the stored id.
 final int lastReadId = SettingsHolder.INSTANCE.getSettings().lastReadBookId;
 for(int i = 0; i < this.books.size(); ++i) {
 final Book book = (Book)this.books.get(i);
 if(book.getId() == lastReadId) {
 result = book;
				break;
			}
		}
		return result;
	}
	
	public final void clearAll() {
		this.books.clear();
		this.authors.clear();
		this.series.clear();

		for(Genre shelf : (List<Genre>)this.genres.getRootGenres()) {
			shelf.getBooks().clear();
		}

		// Each of the six stored record types is reset, after the in-memory lists and shelves are
		// emptied.
		BookFinalizer.reset(new Book());
		BookFinalizer.reset(new Author());
		BookFinalizer.reset(new Group());
		BookFinalizer.reset(new StoredImage());
		BookFinalizer.reset(new ExtendedBook());
		BookFinalizer.reset(new Bookmark());
	}
}
