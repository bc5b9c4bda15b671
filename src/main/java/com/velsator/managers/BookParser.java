package com.velsator.managers;

import android.os.AsyncTask;
import android.util.Log;

import com.velsator.FoliantActivity;
import com.velsator.R;
import com.velsator.manager.extractors.EPUBExtractor;
import com.velsator.manager.extractors.FB2Extractor;
import com.velsator.manager.extractors.FileExtractor;
import com.velsator.objects.book.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * The manager that parses book archive by processing book list
 */
public class BookParser {

	public static BookParser instance = new BookParser();


	private List<Book> books = new ArrayList<Book>();
	private boolean running = false;
	private LibraryManager lib = LibraryManager.instance;

	private BookParser() {
	}

	private synchronized void start() {
		running = true;
		new BookParserTask().execute();
	}

	private Book getNextBook() {
		if (books != null && books.size() > 0) {
			Book book = books.get(0);
			return book;
		}

		return null;
	}

	public void addBook(Book book) {
		// New books go to the front and getNextBook reads index 0, so the most recently added book
		// is parsed next.
		books.add(0, book);
		// Only one task runs at a time; start sets running before executing the task, and the task
		// clears it when the queue is empty.
		if (!running) {
			start();
		}
	}

	private class BookParserTask extends AsyncTask<Void, Book, Void> { // NO_UCD

		@Override
		protected Void doInBackground(Void... params) {
			Book book = getNextBook();
			while (book != null) {
				try {
					book.setProcessString(I18N.get(R.string.parsing));
					// 0 = processing, 1 = finished, 2 = error
					book.setStatus(0);
					if (book.isFB2()) {
						new FB2Extractor().extractBook(book);
						book.setStatus(1);
						lib.addBook(book);
					} else if (book.isEPUB()) {

						new EPUBExtractor().extractBook(book);
						book.setStatus(1);
						lib.addBook(book);
					} else {
						new FileExtractor().extractBook(book);
						book.setStatus(1);
						lib.addBook(book);
					}

					publishProgress(book);
				} catch (Exception e) {
					// A failure while recording the error is swallowed so the loop can continue
					// with the next book.
					try {
						book.setStatus(2);
						book.setErrorMessage(e.getMessage());
						Log.e("Parsing book", e.getLocalizedMessage());
					} catch (Exception e1) {

					}
				} finally {
					// Removal runs in finally, so a book that fails still leaves the queue and the
					// loop always advances.
					books.remove(book);
					book = getNextBook();
				}
			}
			running = false;

			return null;
		}

		@Override
		protected void onProgressUpdate(Book... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread once per book that parsed without an exception.
			FoliantActivity.showMessage("Book \""+values[0].title+"\" added to library.");
		}
	}

}
