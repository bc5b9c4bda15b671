/*
 * Adds every book file found under a chosen folder to the library and queues it for parsing.
 * AddFolderMenu.collectBooks gathers the files that match the builder's extensions. Each plain
 * file becomes one Book, while each zip archive is opened and every entry with a matching
 * extension becomes its own Book. New books start at status 0 and are skipped if the library
 * already contains an equal book.
 */
package com.velsator.menu;

import com.velsator.config.GraphicsUtils;
import com.velsator.database.entities.Book;
import com.velsator.events.Action;
import com.velsator.library.BookLibrary;
import com.velsator.library.ParseQueue;
import com.velsator.model.BookFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class BookScanner implements ActionRunner {
	private AddFolderMenu owner;
	private final FileListBuilder source;

	BookScanner(AddFolderMenu scanner, FileListBuilder source) {
		this.owner = scanner;
		this.source = source;
	}
    @Override
	public final void run(BookFile file, Action parent) {
    	List<BookFile> fileList = new ArrayList<BookFile>();
		this.owner.collectBooks(fileList, this.source.getExtensions(), file);
		for (BookFile fileItem : fileList) {
			// An exception for one file ends work on that file, including any zip entries not yet
			// read, and the loop moves on to the next file.
			try {
				if (fileItem.isZip()) {
					// every matching archive entry becomes a book of its own
					ZipFile zipFile = new ZipFile(fileItem.getPath());
					try {
					Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
					while (zipEntries.hasMoreElements()) {
						ZipEntry entry = zipEntries.nextElement();
						if (!AddFolderMenu.matchesExtension(entry.getName(), this.source.getExtensions()))
							continue;
	                    Book book2 = new Book();
	                    book2.setStatus(0);
	                    book2.title = GraphicsUtils.baseName(entry.getName());
	                    // The source path joins the archive path and entry name, so archive
	                    // /b/a.zip with entry x.txt gives zipfile:/b/a.zip,x.txt.
	                    book2.sourcePath = "zipfile:" + fileItem.getPath() + "," + entry.getName();
	                    // The duplicate check uses Book equality as List.contains applies it, and
	                    // runs before the book is added or queued.
	                    if (BookLibrary.instance.getBooks().contains(book2))
	                        continue;
	                    BookLibrary.instance.addBook(book2);
	                    ParseQueue.INSTANCE.enqueue(book2);
	                }
					} finally {
						zipFile.close();
					}
					continue;
				} 
				Book book = new Book();
				book.setStatus(0);
				book.title = fileItem.getName();
				book.sourcePath = fileItem.getPath();
				if (BookLibrary.instance.getBooks().contains(book))
					continue;
				BookLibrary.instance.addBook(book);
				ParseQueue.INSTANCE.enqueue(book);
				continue;
			} catch (Exception exception) {
			}
		}
	}
}
