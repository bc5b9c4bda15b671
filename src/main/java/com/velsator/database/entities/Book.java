/*
 * Represents a library book stored in the "books" table, together with its cover and extended
 * description records, author and genre links, quotes and transient download state. save writes
 * any new cover and description first, then the book row, then rewrites the author and genre link
 * rows; load reads the row back and relinks authors and genres. Setters for progress, status,
 * cover and messages notify an attached list-item observer, and progress also goes to a
 * ProgressListener. Two helpers turn the fields into search text and an HTML details block.
 */
package com.velsator.database.entities;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velsator.R;
import com.velsator.config.GraphicsUtils;
import com.velsator.events.BookListItemView;
import com.velsator.library.BookFinalizer;
import com.velsator.library.BookLibrary;
import com.velsator.library.StringFormatter;
import com.velsator.model.DbRecord;
import com.velsator.model.Genre;
import com.velsator.model.StoredImage;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Book extends DbRecord {

    public long endPosition;

    public long startPosition;

    private List<Genre> genres=new ArrayList<Genre>();
    public List<String> commentList=new ArrayList<String>();
    public long size;
    private List<Author> authors=new ArrayList<Author>();
    private List<Quote> quotes=new ArrayList<Quote>();

	/**
	 * Row ids read by load; getCover and getDescription use them to fetch the linked records on
	 * first access.
	 */
	private int coverId;
	private int descriptionId;

	public String title="";
	public String sourcePath="";
	public String language="";
	public String url="";
	// 0 - pending, 2 - error
	private int status=1;
	public long dateAdded;
	private long lastReadDate;
	private long downloadDate;
	public String globalId;
	public int downloads;
	private int bookId;
	public int commentCount;
	/**
	 * Cached cover; setCover also notifies the observer.
	 */
	private StoredImage cover;
	private int type;
	public double rate;

    public ProgressListener progressListener;
    private BookListItemView observer;
    private String errorMessage;
	private int progress;
	private String pendingMessage;

	/**
	 * Null until isOnDisk first checks the file; the result is cached after that.
	 */
	private Boolean fileExists;
	/**
	 * Saved by name; load sets it to null when the stored name is not a usable charset.
	 */
	private Charset encoding=Charset.forName("utf-8");
	private ExtendedBook description;

    /**
     * Builds a comma-separated list of full names; no separator is written before any author equal
     * to the first one.
     */
    private String joinAuthors(){
        String res="";
        for (Author author : authors){
            res+=(author.equals(authors.get(0))?"":", ") + author.getFullName();
        }
        return res;
    }

    private String joinGenres(){
        String res="";
        for (Genre genre : genres){
			// Genres without a name are skipped entirely.
			if (genre.getName()!=null) {
				res += (genre.equals(genres.get(0)) ? "" : ", ") + genre.getName();
			}
        }
        return res;
    }

    public Book(){}

	/**
	 * Reduces an archive source path to the archive file itself, so "zipfile:/sd/a.zip,b.fb2"
	 * becomes "/sd/a.zip"; other paths pass through unchanged.
	 */
	private String getFilePath(){
		String path = sourcePath;
		if (isArchive()) {
			path = path.replace("zipfile:", "");
			if (path.indexOf(",") >= 0) {
				path = path.substring(0, path.indexOf(","));
			}
		}
		return path;
	}

    /**
     * Builds a local book from a catalog entry; commentList shares the catalog entry's list
     * instead of copying it.
     */
    public Book(com.velsator.catalog.Book book){
		this.globalId = book.globalId;
        this.title=book.title;
		if (book.description!=null){
			try {
				// Unescapes entities with &amp; handled last, so "&amp;lt;" ends as "&lt;" rather
				// than "<".
				this.getDescription().annotation = book.description
						.replaceAll("&lt;", "<")
						.replaceAll("&gt;", ">")
						.replaceAll("&amp;", "&");
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		this.downloads = book.downloads;
		this.rate = book.rate;
		this.commentCount = book.comments.size();
		this.commentList = book.comments;
    }


	@Override
	public int save(SQLiteDatabase db) {
		ContentValues v = new ContentValues();

		// Linked records are saved first so their ids exist before coverId and extendedId are
		// written; -1 marks a missing record.
		if (this.description!=null && description.isNew()){
			this.description.save(db);
		}
		if (this.cover!=null && cover.isNew()){
			cover.save(db);
		}

		v.put("title", title);
		v.put("sourcePath", sourcePath);
		v.put("coverId", getCover() == null ? -1 : getCover().getId());
		v.put("dateAdded", this.dateAdded);
		v.put("type", type);
		v.put("lang", this.language);
		if (encoding!=null){
			v.put("encoding", encoding.name());
		} else {
			v.put("encoding", "");
		}
		v.put("extendedId", getDescription() == null ? -1 : getDescription().getId());
		v.put("url", this.url);
		v.put("status", status);
		v.put("size", size);
		v.put("downloads", downloads);
		v.put("rate", rate);
		v.put("bookId", bookId);
		v.put("comments", commentCount);
		v.put("lastReadDate", lastReadDate);
		v.put("downloadDate", downloadDate);
		v.put("startPosition", startPosition);
		v.put("endPosition", endPosition);
		v.put("globalId", globalId);

		// The row id returned by db.insert becomes this book's id.
		if (isNew()) {
			setId((int) db.insert("books", null, v));
		} else {
			db.update("books", v, "id = " + this.getId(), null);
		}
		// Link rows are rewritten only after the book row is stored, because they need this book's
		// id; deleting first keeps removed authors and genres from lingering.
		BookAuthors.deleteFor(this);
        BookAuthors.saveAuthors(this, authors);

		BookGenreDao.deleteForBook(this);
		BookGenreDao.saveForBook(this, genres);
		return getId();
	}

	@Override
	public String getTableName() {
		return "books";
	}

    /**
     * Stores the value, then notifies the observer and the listener, which receives it as a float.
     */
    public void setProgress(int progress){
        this.progress = progress;
        if (observer!=null){
			observer.onStateChanged(1);
        }
        if (progressListener!=null){
            progressListener.onProgress(progress);
        }
    }

	@Override
	public void load(Cursor cursor) {
		setId(cursor.getInt(cursor.getColumnIndex("id")));
		this.title = cursor.getString(cursor.getColumnIndex("title"));
		this.sourcePath = (cursor.getString(cursor.getColumnIndex("sourcePath")));
		this.coverId = cursor.getInt(cursor.getColumnIndex("coverId"));
		this.dateAdded = cursor.getLong(cursor.getColumnIndex("dateAdded"));
		this.type = cursor.getInt(cursor.getColumnIndex("type"));
		this.language = cursor.getString(cursor.getColumnIndex("lang"));
		try {
			// An unknown or invalid charset name leaves encoding null instead of failing the load.
			this.encoding = Charset.forName(cursor.getString(cursor.getColumnIndex("encoding")));
		} catch (Exception e){
			encoding = null;
		}
		this.descriptionId = cursor.getInt(cursor.getColumnIndex("extendedId"));
		this.url = cursor.getString(cursor.getColumnIndex("url"));
		this.status = cursor.getInt(cursor.getColumnIndex("status"));
		// Size is read as an int and widened to long.
		this.size = cursor.getInt(cursor.getColumnIndex("size"));
		this.downloads = cursor.getInt(cursor.getColumnIndex("downloads"));
		this.rate = cursor.getDouble(cursor.getColumnIndex("rate"));
		this.bookId = cursor.getInt(cursor.getColumnIndex("bookId"));
		this.commentCount = cursor.getInt(cursor.getColumnIndex("comments"));
		this.lastReadDate = cursor.getLong(cursor.getColumnIndex("lastReadDate"));
		this.downloadDate = cursor.getLong(cursor.getColumnIndex("downloadDate"));
		this.startPosition = cursor.getLong(cursor.getColumnIndex("startPosition"));
		this.endPosition = cursor.getLong(cursor.getColumnIndex("endPosition"));
		this.globalId = cursor.getString(cursor.getColumnIndex("globalId"));

		// Relinks through addAuthor and addGenre so duplicates are skipped and back-links to this
		// book are set.
		for (Author a : BookAuthors.loadAuthors(this)){
			this.addAuthor(a);
		}

		for (Genre g : BookGenreDao.loadForBook(this)){
			this.addGenre(g);
		}
	}

	/**
	 * The progress, status, message and cover setters each notify this observer with their own
	 * state code.
	 */
	public void setObserver(BookListItemView observer){
		this.observer = observer;
	}

	/**
	 * Removes the quote from memory and deletes its stored row.
	 */
	public void removeQuote(Quote q){
		quotes.remove(q);
		BookFinalizer.delete(q);
	}

	public void addAuthor(Author author){
		if (author==null){
			return;
		}
		if (authors.contains(author)){
			return;
		}
		// Swaps in the library's equal Author instance so that books share one object per author,
		// then links this book back to it.
		Author equalAuthor = BookLibrary.instance.findEqualAuthor(author);
		authors.add(equalAuthor);
		equalAuthor.addBook(this);
	}

	public void setCover(StoredImage cover){
		this.cover = cover;
		if (observer!=null){
			observer.onStateChanged(3);
		}
	}

	public void addGenre(Genre g){
		if (g==null){
			return;
		}
		if (genres.contains(g)){
			return;
		}
		genres.add(g);
		g.addBook(this);
	}

	public void setErrorMessage(String msg) {
		this.errorMessage = msg;
		if (observer!=null){
			observer.onStateChanged(2);
		}
	}

	/**
	 * The quote takes the book's current id, so the book needs a stored id before quotes are
	 * added; the quote is saved before it joins the list.
	 */
	public void addQuote(String text, int position) {
		Quote quote = new Quote();
		quote.bookId = this.getId();
		quote.text = text;
		quote.position = position;
		BookFinalizer.save(quote);
		quotes.add(quote);
	}

	public void setEncoding(Charset enc) {
		encoding = enc;
	}
	
	public int getProgress(){
		return progress;
	}

	/**
	 * Any status change resets progress to zero before notifying the observer.
	 */
	public void setStatus(int status) {
		this.status  = status;
		this.progress = 0;
		if (observer!=null){
			observer.onStateChanged(2);
		}
	}

	public void setPendingMessage(String msg){
		this.pendingMessage = msg;
		if (observer!=null){
			observer.onStateChanged(2);
		}
	}

	public int getStatus() {
		return status;
	}

	public Author getAuthor(int i) {
		return authors.get(i);
	}

	public Charset getEncoding(){
		return encoding;
	}

	/**
	 * Loads the cover once on demand when coverId is positive, then caches it; with no cover and
	 * no positive id it returns null.
	 */
	public StoredImage getCover(){
		if (cover==null){
			if (coverId <=0 ){
				return null;
			}
			cover = (StoredImage) BookFinalizer.load(coverId, new StoredImage());
		}
		return cover;
	}

	@Override
	public boolean equals(Object o){
		if (o==null) {
			return  false;
		}
		if (o instanceof Book){
            // Books match only when both sourcePath and url are equal.
            return ((Book) o).sourcePath.equals(sourcePath) && ((Book) o).url.equals(url);
		}
		return false;
	}

	/**
	 * Creates an empty description for a book reported new or with a negative descriptionId;
	 * otherwise loads it once by id, and caches the result either way.
	 */
	public ExtendedBook getDescription() {
		if (description == null) {
			if (isNew() || descriptionId < 0) {
				description = new ExtendedBook();
			} else {
				description = (ExtendedBook) BookFinalizer.load(descriptionId, new ExtendedBook());
			}
		}
		return description;
	}

	public int getAuthorCount() {
		return authors.size();
	}

	public boolean isArchive() {
		// True for paths starting with "zipfile" or ending in ".gz" in any case; a null path is
		// not an archive.
		return sourcePath!=null ? sourcePath.startsWith("zipfile")
				|| sourcePath.toLowerCase().endsWith(".gz") : false;
	}


	@Override
	public int hashCode() {
		return sourcePath.hashCode();
	}

	public boolean isOnDisk() {

		// The file is checked once; later calls return the cached answer even if the file later
		// appears or disappears.
		if (fileExists== null) {
			fileExists = false;
			fileExists = new File(getFilePath()).exists();
		}
		return fileExists;
	}

	public boolean isFb2() {
		return sourcePath != null ? sourcePath.toLowerCase().endsWith(".fb2") : false;
	}

	public boolean isEpub() {
		return sourcePath!=null ? sourcePath.toLowerCase().endsWith(".epub") : false;
	}

	/**
	 * Collects non-empty display texts for searching; the pending or error message is included
	 * only when status is 0 or 2, matching that message.
	 */
	public List<String> getSearchableTextBlocks(){
		List<String> res = new ArrayList<String>();
		if (title!=null && !"".equals(title)){
			res.add(title);
		}
		if (status==0 && pendingMessage!=null){
			res.add(pendingMessage);
		}
		if (status==2 && errorMessage!=null){
			res.add(errorMessage);
		}
		String allAuthors = joinAuthors();
		if (allAuthors!=null && !"".equals(allAuthors)){
			res.add(allAuthors);
		}
		String allGenres = joinGenres();
		if (allGenres!=null && !"".equals(allGenres)){
			res.add(allGenres);
		}
		if (0 != size){
			res.add(GraphicsUtils.formatSize(size));
		}
		if (url!=null && !"".equals(url)){
			res.add(url);
		}
		if (sourcePath!=null && !"".equals(sourcePath)){
		}
		return res;
	}

    /**
     * Builds an HTML block of <p> rows, one per non-empty field, with labels taken from string
     * resources through StringFormatter.context.
     */
    public String getDescriptionHtml(){
		String result = "";
		if (title!=null && !"".equals(title)){
			result += "<p><b>"+ StringFormatter.context.getString(R.string.title)+":</b> " + TextUtils.htmlEncode(title) + "</p>";
		}
		String allAuthors = joinAuthors();
		if (allAuthors!=null && !"".equals(allAuthors)){
			result += "<p><b>"+ StringFormatter.context.getString(R.string.allAuthors)+":</b> " + TextUtils.htmlEncode(allAuthors) + "</p>";
		}
		String allGenres = joinGenres();
		if (allGenres!=null && !"".equals(allGenres)){
			result += "<p><b>"+ StringFormatter.context.getString(R.string.allGenres)+":</b> " + TextUtils.htmlEncode(allGenres) + "</p>";
		}
        if (size>0){
            result += "<p><b>"+ StringFormatter.context.getString(R.string.size)+":</b> " + GraphicsUtils.formatSize(size) + "</p>";
        }
        if (dateAdded>0){
            result += "<p><b>"+StringFormatter.context.getString(R.string.addedDate)+":</b> " + GraphicsUtils.formatDateTime(new Date(dateAdded)) + "</p>";
        }
		if (language!=null && !"".equals(language)){
			result += "<p><b>" + StringFormatter.context.getString(R.string.lang)+":</b> " + TextUtils.htmlEncode(language) + "</p>";
		}
		// The annotation is inserted without HTML escaping, unlike the other text fields.
		if (getDescription().annotation!=null && !"".equals(getDescription().annotation)){
			result += "<p><b>" + StringFormatter.context.getString(R.string.annotation)+":</b> " + getDescription().annotation + "</p>";
		}
		if (getDescription().originalTitle!=null && !"".equals(getDescription().originalTitle)){
			result += "<p><b>" + StringFormatter.context.getString(R.string.originalTitle)+":</b> " + TextUtils.htmlEncode(getDescription().originalTitle) + "</p>";
		}
		if (getDescription().keywords!=null && !"".equals(getDescription().keywords)){
			result += "<p><b>" + StringFormatter.context.getString(R.string.keywords)+":</b> " + TextUtils.htmlEncode(getDescription().keywords) + "</p>";
		}
		if (getDescription().date!=null && !"".equals(getDescription().date)){
			result += "<p><b>" + StringFormatter.context.getString(R.string.publishDate)+":</b> " + TextUtils.htmlEncode(getDescription().date) + "</p>";
		}
		if (getDescription().creator!=null && !"".equals(getDescription().creator)){
			result += "<p><b>" + StringFormatter.context.getString(R.string.creator)+":</b> " + TextUtils.htmlEncode(getDescription().creator) + "</p>";
		}
		if (getDescription().version!=null && !"".equals(getDescription().version)){
			result += "<p><b>" + StringFormatter.context.getString(R.string.version)+":</b> " + TextUtils.htmlEncode(getDescription().version) + "</p>";
		}
		if (url!=null && !"".equals(url)){
			result += "<p><b>" + StringFormatter.context.getString(R.string.url)+":</b> " + TextUtils.htmlEncode(url) + "</p>";
		}
		if (downloads>0){
			result += "<p><b>" + StringFormatter.context.getString(R.string.downloads)+":</b> " + downloads + "</p>";
		}
		if (rate>0){
			result += "<p><b>" + StringFormatter.context.getString(R.string.rate)+":</b> " + GraphicsUtils.truncate(rate, 1) + "</p>";
		}
		if (commentCount>0){
			result += "<p><b>" + StringFormatter.context.getString(R.string.comments)+":</b> " + commentCount + "</p>";
		}
		if (sourcePath!=null && !"".equals(sourcePath)){
			// Shows the resolved file path, so archive paths appear without the "zipfile:" prefix
			// or the entry part.
			result += "<p><b>" + StringFormatter.context.getString(R.string.sourcePath)+":</b> " + TextUtils.htmlEncode(getFilePath()) + "</p>";
		}
		if (encoding!=null&&!"".equals(encoding)){
			result += "<p><b>" + StringFormatter.context.getString(R.string.encoding)+":</b> " + TextUtils.htmlEncode(encoding.displayName()) + "</p>";
		}
        return result;
    }

    /**
     * Replaces the in-memory quote list with all stored quotes whose bookId matches this book.
     */
    public List<Quote> loadQuotes() throws IllegalAccessException, InstantiationException {
		quotes = BookFinalizer.findAll(new Quote(), "bookId = " + this.getId());
		return quotes;
	}
}
