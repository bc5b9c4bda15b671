/*
 * Keeps the in-memory library of books, authors and groups and mirrors changes into DataStore.
 * load fills the three lists from the store, initializes bookmarks and drops books whose status is
 * not 1, leaving their files on disk. Adding a book also adds and saves its authors. Removing a
 * book deletes any author left without books, its genre links, bookmarks, extended data and cover,
 * and optionally its source file. Lookups are linear scans over the lists.
 */
package com.velsator.managers;

import android.graphics.Bitmap;

import com.velsator.objects.Genre;
import com.velsator.objects.StoreImage;
import com.velsator.objects.book.Author;
import com.velsator.objects.book.Book;
import com.velsator.objects.book.Bookmark;
import com.velsator.objects.book.ExtendedBook;
import com.velsator.objects.book.Group;
import com.velsator.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LibraryManager {

	public static LibraryManager instance = new LibraryManager();
	
	private LibraryManager(){}
	
	/**
	 * Newest first, since addBook inserts new entries at index 0.
	 */
	private List<Book> books = new ArrayList<Book>();
	private List<Author> authors = new ArrayList<Author>();
	private List<Group> groups = new ArrayList<Group>();
	
	private GroupManager groupManager = GroupManager.getInstance();
	private GenreManager genreManager = GenreManager.getInstance();
	
	public void load() throws Exception{
		authors = (List<Author>)DataStore.loadList(new Author());
		groups = (List<Group>)DataStore.loadList(new Group());
		books = (List<Book>)DataStore.loadList(new Book());
		BookmarkManager.instance.init();
		List<Book> problemBooks = new ArrayList<Book>();
		for(Book b : books){
			if(b.getStatus() != 1)
				problemBooks.add(b);
		}
		// Problem books are gathered first and removed afterwards, because removeBook edits books,
		// and doing so inside the for-each above would throw ConcurrentModificationException.
		for(int i = 0; i < problemBooks.size(); i++){
			Book b = problemBooks.get(i);
			removeBook(b, false);
		}
	}
	
	public void cleanLibrary(){
		books.clear();
		authors.clear();
		groups.clear();
		
		// Only the top genres' book lists are cleared, the same lists removeBook detaches from.
		List<Genre> genres = genreManager.getTopGenres();
		for(Genre g : genres)
			g.getBooks().clear();
		
		
		// Store records for images, extended data and bookmarks are wiped as well, not only the
		// three lists held here.
		DataStore.cleanAllRecords(new Book());
		DataStore.cleanAllRecords(new Author());
		DataStore.cleanAllRecords(new Group());
		DataStore.cleanAllRecords(new StoreImage());
		DataStore.cleanAllRecords(new ExtendedBook());
		DataStore.cleanAllRecords(new Bookmark());
	}
	
	public Author getAuthor(int id){
		for(int i = 0; i < authors.size(); i++){
			Author a = authors.get(i);
			if(a.getId() == id)
				return a;
		}
		return null;
	}
	
	public Group getGroup(int id){
		for(int i = 0; i < groups.size(); i++){
			Group g = groups.get(i);
			if(g.getId() == id)
				return g;
		}
		return null;
	}
	
	public Genre getGenre(String code){
		// Returns the parent of the genre found by code, or null when the code is unknown.
		Genre g = (Genre) genreManager.getGenres().get(code);
		return g != null ? g.getParent() : null;
	}
	
	public Genre getTopGenre(String code){
		// Null and empty codes return null without scanning.
		if(code == null || "".equals(code))
			return null;
		List<Genre> tops = genreManager.getTopGenres();
		for(Genre g : tops){
			if(g.getCode().equals(code))
				return g;
			
		}
		return null;
	}
	
	public List<Book> getAllBooks(){
		return books;
	}

	public List<Author> getAllAuthors(){
		return authors;
	}
	
	public List<Group> getAllGroups(){
		// Groups come from GroupManager, not from the groups list that load fills.
		return groupManager.getGroups();
	}

	public List<Genre> getAllGenres(){
		return genreManager.getTopGenres();
	}

	public void addBook(Book book) throws Exception{
		if(!books.contains(book))
			books.add(0, book);
		// The timestamp is refreshed even when the book was already listed, and the book is saved
		// either way.
		book.dateAdded = System.currentTimeMillis();
		for(int i = 0; i < book.getAuthorCount(); i++){
			Author a = book.getAuthor(i);
			addAuthor(a);
		}
		DataStore.saveOrUpdateObject(book);
	}
	
	public void saveBook(Book book) throws Exception{
		DataStore.saveOrUpdateObject(book);
	}
	
	public void removeBook(Book book, boolean deleteSourceFile) throws Exception{
		// Books not in the list are ignored, so a second call for the same book returns at once.
		if(!books.contains(book))
			return;
		
		//удаление автора, существуюего реально только в этой книге!
		
		List<Author> authors = getAllAuthors();
		// Authors to drop are collected and removed after the loop, since removing from the list
		// being iterated would throw.
		List<Author> removeAuthors = new ArrayList<Author>();
		for(Author a : authors){
			if(a.getBooks().contains(book)){
				a.getBooks().remove(book);
				if(a.getBooks().size() == 0){
					removeAuthors.add(a);
					DataStore.deleteObject(a);
				}
			}
		}
		for(Author a : removeAuthors)
			authors.remove(a);
		
		List<Genre> genres = getAllGenres();
		for(Genre g : genres)
			g.getBooks().remove(book);
		
		// Each bookmark of the book is deleted from the store.
		List<Bookmark> bookmarks = BookmarkManager.instance.getBookmarksForBook(book);
		for(int i = 0; i < bookmarks.size(); i++)
			DataStore.deleteObject(bookmarks.get(i));
		
		if(book.getExtended() != null)
			DataStore.deleteObject(book.getExtended());
		if(book.getCover() != null)
			DataStore.deleteObject(book.getCover());
		DataStore.deleteObject(book);
		books.remove(book);
		
		// A book inside an archive never loses its file here; any other book loses it only when
		// deleteSourceFile is true, and a missing file is skipped.
		if(!book.isInArchive() && deleteSourceFile){
			File source = new File(book.sourcePath);
			if(source.exists())
				source.delete();
		}
	}

	/**
	 * Returns the stored author equal to a, or a itself when none matches, so callers can reuse
	 * the existing instance.
	 */
	public Author getExistsOne(Author a){ //TODO optimize
		for(int i = 0; i < authors.size(); i++){
			Author author = authors.get(i);
			if(author.equals(a))
				return author;
		}
		return a;
	}
	
	public void addAuthor(Author author) throws Exception {
		if(!authors.contains(author))
			authors.add(author);

		DataStore.saveOrUpdateObject(author);
	}
	
	public Bitmap createBookCover(Bitmap it) {
		// Example: if getFingerTipSize gives 100, the box is 98 by 150. A 400 by 600 image first
		// scales to 100 by 150, then the width check trims it to 98 by 147. Images that exceed the
		// box in only one dimension, or in neither, are returned unchanged.
		int maxHeight = (int)(1.5*DensityManager.getFingerTipSize());
		int maxWidth = (int)(maxHeight / 1.52);
		if(it.getHeight() > maxHeight && it.getWidth() > maxWidth){
			int width = maxWidth;
			int height = maxHeight;
			if(it.getWidth() > it.getHeight()){
				height = it.getHeight() * width / it.getWidth();
			}
			else{
				width = it.getWidth() * height / it.getHeight();
			}
			
			if(width > maxWidth){
				height = (int) (height * (maxWidth / (width + 0.0)));
				width = maxWidth;
			}
			
			if(height > maxHeight){
				width = (int) (width * (maxHeight / (height + 0.0)));
				height = maxHeight;
			}
			
			return Utils.resizeImageHigh(it, width, height);
		}else
			return it;
	}

	public Book getBookBySourcePath(String path) {
		for(int i = 0; i < books.size(); i++){
			Book b = books.get(i);
			if(b.getSourcePath().equals(path))
				return b;
		}
		return null;
	}
	
	public Book getBookById(int id) {
		for(int i = 0; i < books.size(); i++){
			Book b = books.get(i);
			if(b.getId() == id)
				return b;
		}
		return null;
	}
	
	public Book getLastReadBook() throws Exception {
		// Returns null when the saved id matches no loaded book.
		int id = SettingsManager.instance.getSettings().lastReadBookId;
		return getBookById(id);
	}

	public void setLastReadBook(Book lastReadBook) throws Exception {
		SettingsManager.instance.getSettings().lastReadBookId = lastReadBook.getId();
		// Settings are saved right after the id changes.
		SettingsManager.instance.saveSettings();
	}
	
	public boolean containsGlobalId(String globalId){
		for(Book b : books){
			// Books without a globalId are skipped; the argument itself must not be null.
			if(b.globalId != null && globalId.equals(b.globalId))
				return true;
		}
		return false;
	}
	
}
