/*
 * Models a library book: its metadata, links to authors and genres, a cover and extended data
 * loaded on demand, saved quotes, and a processing status whose changes are pushed to an attached
 * BookLabel and progress listener. saveOrUpdateObject first saves a new cover or extended record
 * so their ids can go into the book row. It then writes the row and rewrites the book's author and
 * genre link rows. create reads a row back and rebuilds authors and genres from those link tables.
 * getInfo and getMessageInfo turn the fields into plain summary lines or localized HTML.
 */
package com.velsator.objects.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velsator.R;
import com.velsator.managers.DataStore;
import com.velsator.managers.I18N;
import com.velsator.managers.LibraryManager;
import com.velsator.menu.BookLabel;
import com.velsator.objects.Genre;
import com.velsator.objects.PersistentObject;
import com.velsator.objects.StoreImage;
import com.velsator.opds.OPDSBook;
import com.velsator.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Book extends PersistentObject {

    /**
     * Values held in status. getInfo uses them to decide whether to show the process string or the
     * error message. A new book starts as READY.
     */
    public static final int STATUS_PROCESSING = 0;
    public static final int STATUS_READY = 1;
    public static final int STATUS_ERROR = 2;
    private String errorMessage;
    /**
     * When set, each setter below notifies it with a code: 1 for progress, 2 for status, process
     * string and error message, 3 for cover.
     */
    private BookLabel bookLabel;
    public String title = "";
    private String processString;
    private int progress;

    /**
     * Called after the label on every setProgress, with the new value.
     */
    public ProgressChangedEvent progressChangedEvent;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) throws Exception {
        this.errorMessage = errorMessage;
        if (bookLabel != null)
            bookLabel.notifyChanges(2);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) throws Exception {
        this.progress = progress;
        if (bookLabel != null)
            bookLabel.notifyChanges(1);

        if (progressChangedEvent != null) {
            progressChangedEvent.progress(progress);
        }
    }

    public BookLabel getBookLabel() {
        return bookLabel;
    }

    public void setBookLabel(BookLabel bookLabel) {
        this.bookLabel = bookLabel;
    }

    public String lang = "";
    private List<Author> authors = new ArrayList<Author>();
    private List<Genre> genres = new ArrayList<Genre>();
    public List<String> comments = new ArrayList<String>();
    public String sourcePath = "";
    private Charset encoding = Charset.forName("utf-8");
    public int bookId;
    private int status = 1;

    public int getStatus() {
        return status;
    }

    /**
     * Resets progress to 0 without calling progressChangedEvent. Only the label hears of the
     * change.
     */
    public void setStatus(int status) throws Exception {

        this.status = status;
        progress = 0;
        if (bookLabel != null)
            bookLabel.notifyChanges(2);
    }

    public String getProcessString() {
        return processString;
    }

    public void setProcessString(String processString) throws Exception {
        this.processString = processString;
        if (bookLabel != null)
            bookLabel.notifyChanges(2);
    }


    public Charset getEncoding() {
        return encoding;
    }

    public void setEncoding(Charset encoding) {
        this.encoding = encoding;
    }

    /**
     * Replaces the cached extended data. saveOrUpdateObject saves it first only if it is still
     * new.
     */
    public void setExtended(ExtendedBook extended) {
        this.extended = extended;
    }


    public void setCover(StoreImage cover) throws Exception {
        this.cover = cover;
        if (bookLabel != null)
            bookLabel.notifyChanges(3);
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /**
     * imageId of 0 or less means there is no cover, so the method returns null. Otherwise the
     * cover is loaded once through DataStore and cached in cover.
     */
    public StoreImage getCover() throws Exception {
        if (cover == null) {
            if (imageId <= 0)
                return null;
            cover = (StoreImage) DataStore.loadObject(imageId, new StoreImage());
        }
        return cover;
    }

    /**
     * A saved book with extendedId of 0 or more loads its record through DataStore. An unsaved
     * book gets an empty ExtendedBook. Either result is cached.
     */
    public ExtendedBook getExtended() throws Exception {
        if (extended == null) {
            if (!isNew() && extendedId >= 0) {
                extended = (ExtendedBook) DataStore.loadObject(extendedId, new ExtendedBook());
            } else {
                extended = new ExtendedBook();
            }
        }
        return extended;
    }


    public int type;
    public double rate;

    // not in db
    private Boolean available;
    public int downloads;
    public int commentCount;
    public long dateAdded;
    private long lastReadDate;
    private long downloadDate;
    public String globalId;
    public long size;


    public long startPosition;

    public long endPosition;


    public Book() {

    }

    /**
     * Copies catalog fields. The description has its entities decoded by prepareString and becomes
     * the annotation. A failure there is printed and the copying continues. The comments list is
     * the OPDS book's own list, not a copy.
     */
    public Book(OPDSBook book) {
        globalId = book.globalId;
        title = book.title;
        if (book.description != null) {
            try {
                getExtended().annotation = prepareString(book.description);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        downloads = book.downloads;
        rate = book.rate;
        commentCount = book.comments.size();
        comments = book.comments;
    }

    /**
     * The duplicate check uses Author.equals, which compares names. The instance that
     * LibraryManager.getExistsOne returns is the one stored and linked back through addBook.
     */
    public void addAuthor(Author author) {
        if (author != null && !authors.contains(author)) {
            author = LibraryManager.instance.getExistsOne(author);

            authors.add(author);
            author.addBook(this);
        }
    }

    /**
     * Ignores null and genres already in the list, and links the genre back to this book.
     */
    public void addGenre(Genre genre) {
        if (genre != null && !genres.contains(genre)) {
            genres.add(genre);
            genre.addBook(this);
        }
    }

    /**
     * Both source path and url must match. hashCode uses only the source path, which equal books
     * share, so the two stay consistent.
     */
    public boolean equals(Object compBook) {
        if (compBook != null && compBook instanceof Book) {
            return ((Book) compBook).getSourcePath().equals(getSourcePath()) &&
                    ((Book) compBook).url.equals(url);
        }
        return false;
    }

    public int hashCode() {
        return "".hashCode() + getSourcePath().hashCode();
    }

    public Author getAuthor(int index) {
        return authors.get(index);
    }

    public int getAuthorCount() {
        return authors.size();
    }

    /**
     * Joins names with ", " and omits the separator for any author equal to the first. Authors "A"
     * and "B" give "A, B".
     */
    public String getAuthorsString() {
        String str = "";
        for (Author author : authors) {
            str += (author.equals(authors.get(0)) ? "" : ", ") + author.getAuthorName();
        }
        return str;
    }

    /**
     * Same joining as authors, skipping genres that have no name.
     */
    public String getGenresString() {
        String str = "";
        for (Genre genre : genres) {
            if (genre.getName() != null) {
                str += (genre.equals(genres.get(0)) ? "" : ", ") + genre.getName();
            }
        }
        return str;
    }

    /**
     * A "zipfile" prefix or a ".gz" suffix (in any letter case) counts as archived. isInZIPArchive
     * below accepts only the prefix.
     */
    public boolean isInArchive() {
        return getSourcePath() != null ?
                getSourcePath().startsWith("zipfile") || getSourcePath().toLowerCase().endsWith(".gz")
                : false;
    }

    public boolean isInZIPArchive() {
        return getSourcePath() != null ?
                getSourcePath().startsWith("zipfile")
                : false;
    }

    /**
     * True when url is not empty.
     */
    public boolean isDownloaded() {
        return url == null || "".equals(url) ? false : true;
    }

    /**
     * Checks that the file at the physical path exists once, then returns the cached answer on
     * later calls.
     */
    public boolean isSourceAvailable() {
        if (available == null) {
            available = false;
            File file = new File(getPhysicalPath());
            available = file.exists();
        }
        return available;
    }

    /**
     * The format checks below compare the source path's extension in lower case. A null path gives
     * false.
     */
    public boolean isTXT() {
        return sourcePath != null ?
                sourcePath.toLowerCase().endsWith(".txt")
                : false;
    }

    public boolean isFB2() {
        return sourcePath != null ?
                sourcePath.toLowerCase().endsWith(".fb2")
                : false;
    }

    public boolean isEPUB() {
        return sourcePath != null ?
                sourcePath.toLowerCase().endsWith(".epub")
                : false;
    }

    public boolean isGZ() {
        return sourcePath != null ?
                sourcePath.toLowerCase().endsWith(".gz")
                : false;
    }

    public boolean isZIP() {
        return sourcePath != null ?
                sourcePath.toLowerCase().endsWith(".zip")
                : false;
    }

    /**
     * The whole name becomes the first name, then goes through the same dedupe and LibraryManager
     * lookup as addAuthor(Author).
     */
    public void addAuthor(String name) {
        if (name == null || "".equals(name))
            return;
        Author a = new Author();
        a.setFirstName(name);
        if (a != null && !authors.contains(a)) {
            a = LibraryManager.instance.getExistsOne(a);

            authors.add(a);
            a.addBook(this);
        }
    }

    /**
     * For archived books, strips "zipfile:" and cuts at the first comma, so
     * "zipfile:/sd/a.zip,b.fb2" gives "/sd/a.zip". Other paths are returned unchanged.
     */
    public String getPhysicalPath() {
        String r;
        if (isInArchive()) {
            r = sourcePath.replace("zipfile:", "");
            if (r.indexOf(",") >= 0)
                r = r.substring(0, r.indexOf(","));
        } else {
            r = sourcePath;
        }
        return r;
    }

    /**
     * Builds the summary lines in a fixed order. The process string appears only while processing,
     * the error message only in the error state, and empty or zero values are skipped.
     */
    public List<String> getInfo() {
        List<String> list = new ArrayList<String>();
        if (title != null && !"".equals(title)) {
            list.add(title);
        }
        if (getStatus() == STATUS_PROCESSING && processString != null) {
            list.add(processString);
        }
        if (getStatus() == STATUS_ERROR && errorMessage != null) {
            list.add(errorMessage);
        }
        String tmp = getAuthorsString();
        if (tmp != null && !"".equals(tmp)) {
            list.add(tmp);
        }
        tmp = getGenresString();
        if (tmp != null && !"".equals(tmp)) {
            list.add(tmp);
        }
        if (0 != size) {
            tmp = Utils.getFileSize(size);
            list.add(tmp);
        }
        if (url != null && !"".equals(url)) {
            list.add(url);
        }
        if (sourcePath != null && !"".equals(sourcePath)) {
        }
        return list;
    }

    /**
     * Each present value becomes a "<p><b>label:</b> value</p>" paragraph with a localized label.
     * Text values are escaped with TextUtils.htmlEncode. The annotation goes in unescaped, so
     * markup decoded by prepareString stays as HTML. getExtended may load the extended record from
     * the database here.
     */
    public String getMessageInfo() throws Exception {
        String result = "";
        String htmlOpenTagBold = "<p><b>";
        String htmlSplitter = ":</b> ";
        String htmlCloseTag = "</p>";

        // title
        if (title != null && !"".equals(title)) {
            result += htmlOpenTagBold + I18N.get(R.string.title) + htmlSplitter + TextUtils.htmlEncode(title) + htmlCloseTag;
        }
        // authors
        String tmp = getAuthorsString();
        if (tmp != null && !"".equals(tmp)) {
            result += htmlOpenTagBold + I18N.get(R.string.allAuthors) + htmlSplitter + TextUtils.htmlEncode(tmp) + htmlCloseTag;
        }
        // genres
        tmp = getGenresString();
        if (tmp != null && !"".equals(tmp)) {
            result += htmlOpenTagBold + I18N.get(R.string.allGenres) + htmlSplitter + TextUtils.htmlEncode(tmp) + htmlCloseTag;
        }

        if (size > 0) {
            result += htmlOpenTagBold + I18N.get(R.string.size) + htmlSplitter +
                    Utils.getFileSize(size) + htmlCloseTag;
        }

        // dateAdded is read as epoch milliseconds.
        if (dateAdded > 0) {
            Date date = new Date(dateAdded);
            result += htmlOpenTagBold + I18N.get(R.string.addedDate) + htmlSplitter +
                    Utils.getDateString(date) + htmlCloseTag;
        }


        if (lang != null && !"".equals(lang)) {
            result += htmlOpenTagBold + I18N.get(R.string.lang) + htmlSplitter + TextUtils.htmlEncode(this.lang) + htmlCloseTag;
        }
        if (getExtended().annotation != null && !"".equals(getExtended().annotation)) {
            result += htmlOpenTagBold + I18N.get(R.string.annotation) + htmlSplitter + getExtended().annotation + htmlCloseTag;
        }
        if (getExtended().originalTitle != null && !"".equals(getExtended().originalTitle)) {
            result += htmlOpenTagBold + I18N.get(R.string.originalTitle) + htmlSplitter + TextUtils.htmlEncode(getExtended().originalTitle) + htmlCloseTag;
        }
        if (getExtended().keywords != null && !"".equals(getExtended().keywords)) {
            result += htmlOpenTagBold + I18N.get(R.string.keywords) + htmlSplitter + TextUtils.htmlEncode(getExtended().keywords) + htmlCloseTag;
        }
        if (getExtended().date != null && !"".equals(getExtended().date)) {
            result += htmlOpenTagBold + I18N.get(R.string.publishDate) + htmlSplitter + TextUtils.htmlEncode(getExtended().date) + htmlCloseTag;
        }
        if (getExtended().creator != null && !"".equals(getExtended().creator)) {
            result += htmlOpenTagBold + I18N.get(R.string.creator) + htmlSplitter + TextUtils.htmlEncode(getExtended().creator) + htmlCloseTag;
        }
        if (getExtended().version != null && !"".equals(getExtended().version)) {
            result += htmlOpenTagBold + I18N.get(R.string.version) + htmlSplitter + TextUtils.htmlEncode(getExtended().version) + htmlCloseTag;
        }
        if (url != null && !"".equals(url)) {
            result += htmlOpenTagBold + I18N.get(R.string.url) + htmlSplitter + TextUtils.htmlEncode(url) + htmlCloseTag;
        }
        if (downloads > 0) {
            result += htmlOpenTagBold + I18N.get(R.string.downloads) + htmlSplitter + downloads + htmlCloseTag;
        }
        if (rate > 0) {
            result += htmlOpenTagBold + I18N.get(R.string.rate) + htmlSplitter +
                    Utils.roundDouble(rate, 1) + htmlCloseTag;
        }
        if (commentCount > 0) {
            result += htmlOpenTagBold + I18N.get(R.string.comments) + htmlSplitter + commentCount + htmlCloseTag;
        }
        if (sourcePath != null && !"".equals(sourcePath)) {
            result += htmlOpenTagBold + I18N.get(R.string.sourcePath) + htmlSplitter + TextUtils.htmlEncode(getPhysicalPath()) + htmlCloseTag;
        }
        if (encoding != null && !"".equals(encoding)) {
            result += htmlOpenTagBold + I18N.get(R.string.encoding) + htmlSplitter + TextUtils.htmlEncode(encoding.displayName()) + htmlCloseTag;
        }
        return result;
    }


    @Override
    public String tableName() {
        return "books";
    }


    /**
     * A new extended record and a new cover are saved before the book columns are filled, so that
     * extendedId and coverId get their real row ids. getCover here may load the cover through
     * DataStore.
     */
    @Override
    public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {
        ContentValues cv = new ContentValues();
        //save extended and cover
        if (extended != null && extended.isNew())
            extended.saveOrUpdateObject(db);
        if (cover != null && cover.isNew())
            cover.saveOrUpdateObject(db);

        cv.put("title", title);
        cv.put("sourcePath", sourcePath);
        cv.put("coverId", getCover() == null ? -1 : getCover().getId());
        cv.put("dateAdded", dateAdded);
        cv.put("type", type);
        cv.put("lang", lang);
        // A null encoding is stored as "". create then finds Charset.forName("") fails and reads
        // the encoding back as null.
        if (encoding != null)
            cv.put("encoding", encoding.name());
        else
            cv.put("encoding", "");
        cv.put("extendedId", getExtended() == null ? -1 : getExtended().getId());
        cv.put("url", url);
        cv.put("status", status);
        cv.put("size", size);
        cv.put("downloads", downloads);
        cv.put("rate", rate);
        cv.put("bookId", bookId);
        cv.put("comments", commentCount);
        cv.put("lastReadDate", lastReadDate);
        cv.put("downloadDate", downloadDate);
        cv.put("startPosition", startPosition);
        cv.put("endPosition", endPosition);
        cv.put("globalId", globalId);

        // A new book is inserted and takes the returned row id. A saved book updates its row by
        // id.
        if (isNew()) {
            long result = db.insert(tableName(), null, cv);
            setId((int) result);
        } else {
            db.update(tableName(), cv, "id = " + getId(), null);
        }
        //save authors
        BookAuthorRT.clearRelationForBook(this);
        BookAuthorRT.createRelationForBook(this, authors);
        //save genres
        BookGenreRT.clearRelationForBook(this);
        BookGenreRT.createRelationForBook(this, genres);
        return getId();
    }

    @Override
    public void create(Cursor cursor) throws IOException {
        setId(cursor.getInt(cursor.getColumnIndex("id")));
        title = cursor.getString(cursor.getColumnIndex("title"));
        setSourcePath(cursor.getString(cursor.getColumnIndex("sourcePath")));
        imageId = cursor.getInt(cursor.getColumnIndex("coverId"));
        dateAdded = cursor.getLong(cursor.getColumnIndex("dateAdded"));
        type = cursor.getInt(cursor.getColumnIndex("type"));
        lang = cursor.getString(cursor.getColumnIndex("lang"));
        // An unknown or empty charset name leaves encoding null instead of failing the load.
        try {
            encoding = Charset.forName(cursor.getString(cursor.getColumnIndex("encoding")));
        } catch (Exception e) {
            encoding = null;
        }
        extendedId = cursor.getInt(cursor.getColumnIndex("extendedId"));
        url = cursor.getString(cursor.getColumnIndex("url"));
        status = cursor.getInt(cursor.getColumnIndex("status"));
        size = cursor.getInt(cursor.getColumnIndex("size"));
        downloads = cursor.getInt(cursor.getColumnIndex("downloads"));
        rate = cursor.getDouble(cursor.getColumnIndex("rate"));
        bookId = cursor.getInt(cursor.getColumnIndex("bookId"));
        commentCount = cursor.getInt(cursor.getColumnIndex("comments"));
        lastReadDate = cursor.getLong(cursor.getColumnIndex("lastReadDate"));
        downloadDate = cursor.getLong(cursor.getColumnIndex("downloadDate"));
        startPosition = cursor.getLong(cursor.getColumnIndex("startPosition"));
        endPosition = cursor.getLong(cursor.getColumnIndex("endPosition"));
        globalId = cursor.getString(cursor.getColumnIndex("globalId"));

        List<Author> authors = BookAuthorRT.getAuthorsForBook(this);
        for (Author author : authors) {
            addAuthor(author);
        }

        List<Genre> genres = BookGenreRT.getGenresForBook(this);
        for (Genre genre : genres) {
            addGenre(genre);
        }

    }

    /**
     * Local cache of quotes. getQuotes replaces it with a fresh database query on every call.
     */
    private List<Quote> quotes = new ArrayList<>();

    /**
     * Saves the quote at once, tagged with the book's current id, so the book needs its row id
     * before quotes are added.
     */
    public void addQuote(String text, int position) throws Exception {
        Quote q = new Quote();
        q.bookId = getId();
        q.quote = text;
        q.position = position;
        DataStore.saveOrUpdateObject(q);
        quotes.add(q);
    }

    public List<Quote> getQuotes() throws Exception {
        quotes = DataStore.loadList(new Quote(), "bookId = " + getId());
        return quotes;
    }

    /**
     * Removes the quote from the cache and deletes it from the database.
     */
    public void removeQuote(Quote quote) {
        quotes.remove(quote);
        DataStore.deleteObject(quote);
    }

    /**
     * Empty by default. A non-empty value makes isDownloaded true.
     */
    public String url = "";

    private StoreImage cover;

    private ExtendedBook extended;

    /**
     * Row ids read by create. getExtended and getCover use them to load on demand.
     */
    private int extendedId;

    private int imageId;

    /**
     * "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<".
     */
    private String prepareString(String content) {
        return content.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&");
    }


}
