/*
 * Parses downloaded books one at a time on a background AsyncTask and adds each finished book to
 * BookLibrary. It uses the same lock pattern as DownloadQueue, but enqueue inserts at the front,
 * so the book added most recently is parsed next. isFb2 and isEpub pick the parser; any other book
 * is treated as plain text.
 */
package com.velsator.library;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.velsator.R;
import com.velsator.database.entities.Book;
import com.velsator.model.BookFile;
import com.velsator.parser.BookImporter;
import com.velsator.parser.Fb2Extractor;

import java.util.ArrayList;
import java.util.List;

/**
 * The manager that parses book archive by processing book list
 */
public class ParseQueue {

	public static ParseQueue INSTANCE = new ParseQueue();


	private List<Book> books = new ArrayList<Book>();
	private boolean running = false;

	private ParseQueue() {
	}

	private synchronized void start() {
		running = true;
		new BookParserTask().execute();
	}

	/**
	 * Only peeks; the task removes the book by identity once it is done.
	 */
	private synchronized Book getNextBook() {
		if (books != null && books.size() > 0) {
			Book book = books.get(0);
			return book;
		}

		return null;
	}

	public synchronized void enqueue(Book book) {
		// Inserting ahead of the book in progress is harmless, since that book is later removed by
		// identity, not by index.
		books.add(0, book);
		if (!running) {
			start();
		}
	}

	/**
	 * A plain text book: the encoding from the settings when it has none, the title from the file
	 * when it has none, and positions over the whole file in bytes.
	 */
	private static void extractText(Book book) throws Exception {
		if (book.getEncoding() == null) {
			book.setEncoding(SettingsHolder.INSTANCE.getSettings().fileEncoding);
		}
		BookFile ff = new BookFile(book.sourcePath);
		if (book.title == null || "".equals(book.title)) {
			book.title = ff.getName();
		}
		book.size = ff.getSize();
		// Plain text positions span the whole file.
		book.startPosition = 0;
		book.endPosition = book.size;
	}

	private class BookParserTask extends AsyncTask<Void, Book, Void> { // NO_UCD

		@Override
		protected Void doInBackground(Void... params) {
			Book book = getNextBook();
			while (book != null) {
				try {
					book.setPendingMessage(StringFormatter.context.getString(R.string.parsing));
					// 0 = processing, 1 = finished, 2 = error
					book.setStatus(0);
					if (book.isFb2()) {
						new Fb2Extractor().parse(book);
						book.setStatus(1);
						BookLibrary.instance.addBook(book);
					} else if (book.isEpub()) {

						BookImporter.importBook(book);
						book.setStatus(1);
						BookLibrary.instance.addBook(book);
					} else {
						extractText(book);
						book.setStatus(1);
						BookLibrary.instance.addBook(book);
					}

					// Reached only on success, so a failed book gets no toast.
					publishProgress(book);
				} catch (Exception e) {
					// The inner catch swallows any failure while recording the error, so the
					// finally block still moves on to the next book.
					try {
						book.setStatus(2);
						book.setErrorMessage(e.getMessage());
						Log.e("Parsing book", e.getLocalizedMessage());
					} catch (Exception e1) {

					}
				} finally {
					// Same lock step as DownloadQueue, so a concurrent enqueue is either seen here
					// or starts a new task.
					synchronized (ParseQueue.this) {
						books.remove(book);
						book = getNextBook();
						if (book == null) {
							running = false;
						}
					}
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Book... values) {
			super.onProgressUpdate(values);
			Toast.makeText(StringFormatter.context, "Book \""+values[0].title+"\" added to library.", Toast.LENGTH_SHORT).show();
		}
	}

}
