/*
 * Downloads queued books one at a time on a background AsyncTask, stores each in the settings'
 * download folder and passes it to ParseQueue. add appends and starts a task when none is running;
 * the task reads the head of the list, downloads it, then, under the instance lock, removes it and
 * fetches the next, clearing running when the list is empty. For a zip archive the book's
 * sourcePath points to the archive's first entry. Progress, status and errors are reported through
 * the Book's setters.
 */
package com.velsator.library;

import android.os.AsyncTask;
import android.widget.Toast;

import com.velsator.FoliantActivity;
import com.velsator.R;
import com.velsator.config.GraphicsUtils;
import com.velsator.database.entities.Book;
import com.velsator.model.BookFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The manager that downloads books from the provided urls
 */
public class DownloadQueue {

	public static DownloadQueue instance = new DownloadQueue();


	private List<Book> books = new ArrayList<Book>();
	/**
	 * Guarded by the instance lock; true from start until the task finds the list empty.
	 */
	private boolean running = false;

	private DownloadQueue() {
	}

	private synchronized void start() {
		running = true;
		new DownloadTask().execute();
	}

	/**
	 * Method to download file
	 * */
	private void download(Book book) throws Exception {
		book.setPendingMessage(StringFormatter.context.getString(R.string.downloading));
		String sourcePath = storeFileByUrl(book);
		// Null means storeFileByUrl already marked the book as failed, so it is not sent for
		// parsing.
		if (sourcePath == null) {
			return;
		}
		// status 0 = processing
		book.setStatus(0);
		BookFile f = new BookFile(sourcePath);
		if (f.isZip()) {
			ZipFile zipFile = new ZipFile(sourcePath);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			if (entries.hasMoreElements()) {
				ZipEntry ze = (ZipEntry) entries.nextElement();
				// Gives "zipfile:<path>,<entry name>" from the first entry only; an empty archive
				// leaves sourcePath unchanged.
				book.sourcePath = "zipfile:" + sourcePath + "," + ze.getName();
			}
			zipFile.close();
		}else{
			book.sourcePath = sourcePath;
		}
		ParseQueue.INSTANCE.enqueue(book);
	}

	private String storeFileByUrl(Book book) throws Exception {
		InputStream is = null;
		OutputStream os = null;
		HttpURLConnection c = null;
		String storeLocation = SettingsHolder.INSTANCE.getSettings()
				.downloadFolder;
		File f = null;
		try {
			URL url = new URL(book.url);
			URLConnection urlConn = url.openConnection();
			c = (HttpURLConnection) urlConn;
			// Redirects are not followed automatically; a single 302 is followed by hand below.
			c.setInstanceFollowRedirects(false);
			c.setRequestMethod("GET");
			c.connect();

			int rc = c.getResponseCode();
			String newUri = c.getHeaderField("Location");
			// Only a 302 is followed, and only one hop; the new connection is not connected
			// explicitly but opens on the header read below.
			if (rc == 302) {
				c.disconnect();
				url = new URL(newUri);
				urlConn = url.openConnection();
				c = (HttpURLConnection) urlConn;
			}

			String contentType = c.getHeaderField("Content-Type");

			// Without a Content-Type header, contentType is null and this call throws, which the
			// catch turns into an error status.
			if (contentType.indexOf("charset") > -1) {

				// Takes up to 20 characters from 8 past "charset", then strips an "=", spaces and
				// quotes; e.g. 'charset = "utf-8"' becomes '= "utf-8"', then ' "utf-8"', then
				// 'utf-8'.
				String charset = contentType.substring(contentType
						.indexOf("charset") + 8,
						contentType.indexOf("charset") + 28 > contentType
								.length() ? contentType.length() : contentType
								.indexOf("charset") + 28);
				if (charset.indexOf("=") != -1) {
					charset = charset.substring(charset.indexOf("=") + 1);
				}
				charset = charset.trim();
				if (charset.startsWith("\"")) {
					charset = charset.substring(1);
				}
				if (charset.indexOf("\"") != -1) {
					charset = charset.substring(0, charset.indexOf("\""));
				}
				// An unknown charset name throws here and the book is marked as failed.
				book.setEncoding(Charset.forName(charset.trim()));
			}
			int size = c.getContentLength();
			// Uses the book's own size when the server sends no length.
			if (size <= 0) {
				size = (int) book.size;
			}

			String fileName = GraphicsUtils.baseName(url.getFile());

			// A file with the same name in the folder is deleted and recreated.
			f = new File(storeLocation + File.separator + fileName);
			if (!f.exists()) {
				f.createNewFile();
			} else {
				f.delete();
				f.createNewFile();
			}

			os = new FileOutputStream(f);
			is = c.getInputStream();

			byte[] bytes = new byte[3072];
			int completeSize = 0;
			int actual = 0;
			while (actual != -1) {
				actual = is.read(bytes);
				if (actual > 0) {
					os.write(bytes, 0, actual);
					completeSize += actual;
					// E.g. 1500 of 3000 bytes gives 50. If both the header and book.size give 0,
					// this division throws and the catch marks the book as failed.
					int progress = (completeSize * 100) / size;
					book.setProgress(progress);
					os.flush();
				}
			}
			return f.getAbsolutePath();
		} catch (Exception e) {
			// status 2 = error
			book.setStatus(2);
			book.setErrorMessage(e.getMessage());
			// Removes the partly written file so a failed download leaves nothing behind.
			if (f != null && f.exists()) {
				f.delete();
			}
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (c != null) {
					c.disconnect();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				;
			}
		}
		return null;
	}

	/**
	 * Only peeks; the task removes the book after processing, so it stays at the head while
	 * downloading.
	 */
	private synchronized Book getNextBook() {
		if (books != null && books.size() > 0) {
			Book book = books.get(0);
			return book;
		}

		return null;
	}

	/**
	 * Appended at the end, so downloads run in the order they are added.
	 */
	public synchronized void add(Book book) {
		books.add(book);
		if (!running) {
			start();
		}
	}

	
	private class DownloadTask extends AsyncTask<Void, Book, Void> { // NO_UCD

		@Override
		protected Void doInBackground(Void... params) {
			Book book = getNextBook();
			while (book != null) {
				try {
					download(book);
					// Runs whenever download returns without throwing, including when
					// storeFileByUrl failed and returned null.
					publishProgress(book);
				} catch (Exception e) {
                    e.printStackTrace();
				} finally {
					// Removing, fetching the next book and clearing running under one lock means a
					// concurrent add is either picked up here or sees running false and starts a
					// new task.
					synchronized (DownloadQueue.this) {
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
			// Runs on the UI thread and names the book by its URL.
			Toast.makeText(FoliantActivity.activity, "Book \""+values[0].url+"\" downloaded.", Toast.LENGTH_SHORT).show();
		}
	}

}
