/*
 * Builds a file-browser menu that adds books to the library. Picking a single file opens the
 * browser's own per-file menu. Picking a folder walks it recursively, keeps files whose names pass
 * the extension filter, and adds each as a book to LibraryManager and BookParser unless the
 * library's book list already contains it. Zip archives are opened, and each matching entry
 * becomes its own book. The extensions are added after the handlers are set, and the handlers read
 * the filter only when they run, so they see the full list.
 */
package com.velsator.menu.set;

import com.velsator.R;
import com.velsator.managers.BookParser;
import com.velsator.managers.I18N;
import com.velsator.managers.LibraryManager;
import com.velsator.menu.Event;
import com.velsator.menu.Menu;
import com.velsator.objects.FileEntity;
import com.velsator.objects.book.Book;
import com.velsator.utils.Utils;
import com.velsator.view.MenuView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AddBookMenu {

	public Menu getAddFilesMenu(final MenuView view, Event backEvent) throws IOException {
		final FileSystemMenu fs = new FileSystemMenu();
		fs.setSelectFolderMode(true);
		fs.setSelectFolderText(I18N.get(R.string.addFolder));
		fs.setUpdateonAddFolder(true);
		
		fs.setFileSelectedEvent(new FileSelectedEvent() {
			public void execute(FileEntity file, Event backEvent) throws Exception {
				view.nextMenu(fs.getFileSelectedMenu(view, file, backEvent));
			}
		});
		
		fs.setFolderSelectedEvent(new FileSelectedEvent() {
			public void execute(FileEntity file, Event backEvent) throws Exception {
				
				List<FileEntity> allFiles = new ArrayList<FileEntity>();
				// The whole subtree is collected first, then each file is turned into a book.
				fillWithFolderFiles(allFiles, fs.getFilter(), file);
				for (FileEntity f : allFiles) {
					// Any exception from one file, such as an unreadable archive, is swallowed
					// here, so the remaining files are still processed.
					try {
						if (f.isArchive()) {
							ZipFile zipFile = new ZipFile(f.getPath());
							try {
							Enumeration<? extends ZipEntry> entries = zipFile.entries();
							while (entries.hasMoreElements()) {
								ZipEntry zipEntry = entries.nextElement();
								if (isAllowedInFilter(zipEntry.getName(),fs.getFilter())) {
									Book book = new Book();
									book.setStatus(0);
									book.title = Utils.getFileName(zipEntry.getName());
									// The source path joins the archive path and the entry name,
									// for example "zipfile:/books/a.zip,b.fb2".
									book.setSourcePath("zipfile:"+f.getPath()+","+zipEntry.getName());
									// A duplicate is detected through contains on the full book
									// list, so this depends on how Book defines equality.
									if (!LibraryManager.instance.getAllBooks().contains(book)) {
										LibraryManager.instance.addBook(book);
										BookParser.instance.addBook(book);
									}
								}
							}
							} finally {
								// Runs even when adding a book throws, so the archive is closed
								// before the catch below swallows the error.
								zipFile.close();
							}
						} else {
							Book book = new Book();
							book.setStatus(0);
							book.title = f.getName();
							book.setSourcePath(f.getPath());
							if (!LibraryManager.instance.getAllBooks().contains(book)) {
								LibraryManager.instance.addBook(book);
								BookParser.instance.addBook(book);
							}
						}
					} catch (Exception e) {
					}
				}
			}
		});
		
		// The lowercase forms are matched without regard to case, so "Book.FB2" also passes.
		fs.getFilter().add(".txt");
		fs.getFilter().add(".fb2");
		fs.getFilter().add(".zip");
		fs.getFilter().add(".gz");
		fs.getFilter().add(".epub");
		return fs.getRootMenu(view, null);
	}
	
	/**
	 * Depth-first recursion that appends into the caller's list, with no depth limit and no check
	 * for repeated folders.
	 */
	private void fillWithFolderFiles(List<FileEntity> allFiles, List<String> filter, FileEntity parent) {
		List<FileEntity> files = parent.listFiles();
		for (FileEntity file : files) {
			if (file.isDirectory()) {
				fillWithFolderFiles(allFiles, filter, file);
			} else {
				if (isAllowedInFilter(file.getName(), filter)) {
					allFiles.add(file);
				}
			}
		}
	}
	
	
	/**
	 * A "*" entry accepts every name. Otherwise a name passes when it ends with any filter entry,
	 * ignoring case, and an empty filter rejects every name.
	 */
	private boolean isAllowedInFilter(String fileName, List<String> filter) {
		if (!filter.contains("*")) {
			for (String f : filter) {
				if (fileName.toLowerCase().endsWith(f.toLowerCase())) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}
	
}
