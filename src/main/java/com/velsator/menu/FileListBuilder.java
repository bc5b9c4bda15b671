/*
 * Builds the row lists of a file picker: a folder listing from a given entry or from the external
 * storage root, a zip archive shown as a folder tree, and a per-file menu with add, preview and
 * delete rows. Callers configure the builder first through its setters and its extensions list.
 * Each build then reads those settings together with a fresh snapshot of library book paths, and
 * that snapshot marks files already in the library with a plus badge. Rows hand taps to small
 * action objects that receive this builder.
 */
package com.velsator.menu;

import android.os.Environment;

import com.velsator.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.velsator.config.BitmapLoader;
import com.velsator.config.GraphicsUtils;
import com.velsator.database.entities.Book;
import com.velsator.events.Action;
import com.velsator.events.LabelRow;
import com.velsator.events.LabeledItemView;
import com.velsator.events.RowGroup;
import com.velsator.library.BookLibrary;
import com.velsator.library.StringFormatter;
import com.velsator.model.BookFile;
import com.velsator.reader.ReaderView;

public final class FileListBuilder {
	boolean refreshAfterAdd = false;
	ActionRunner folderRunner;
	private boolean showAddButton = false;
	/**
	 * File-name suffixes, compared case-insensitively. "*" admits every file, while an empty list
	 * admits no files, though folders still show. getExtensions returns this list itself, so
	 * callers add their suffixes to it directly.
	 */
	private List extensions = new ArrayList();
	private ActionRunner fileRunner;
	/**
	 * When false, buildList skips every file row after the extension check, leaving only folders;
	 * buildFolderList does not read this flag.
	 */
	private boolean showNonBooks = true;
	private String addButtonLabel = StringFormatter.context.getString(R.string.useThisFolder);
	private String pathSeparator = File.separator;

	// Adds zip file as tree structure of zip entries
	private void addZipEntries(BookFile parent, String[] segments, String zipPath) throws IOException {
		// Walks one entry's segments from parent downward, reusing any child that findChild
		// returns and creating only the missing ones, so entries under the same folder share one
		// node. With "/" as separator, zip "/x/a.zip" and entry "a/b.txt", the segments are "a"
		// and "b.txt". The first becomes node "a/" with path "zipfile:/x/a.zip,a/", and the second
		// becomes node "b.txt" under it with path "zipfile:/x/a.zip,a/b.txt".
		BookFile node = parent;
		String sSegment = "";

		for(int i = 0; i < segments.length; ++i) {
			String name = segments[i];
			// Every segment but the last gets the separator appended, marking it as a folder,
			// while sSegment accumulates the path so far for the node's path string.
			if(i < segments.length - 1) {
				name = name + this.pathSeparator;
			}

			sSegment = sSegment + name;
			BookFile child = node.findChild(name);
			if(child == null) {
				child = new BookFile("zipfile:" + zipPath + "," + sSegment);
				node.addChild(child);
			}

			node = child;
		}

	}

	/**
	 * Lists the children of an entry whose tree is already held in memory, as buildEntryList fills
	 * it for a zip archive. Unlike buildList, it has no add button, ignores showNonBooks, knows
	 * only txt and fb2 icons, and gives files their extension alone as subtitle. Folders open
	 * through ShowActionMenuAction, and files get a listener only when fileRunner is set.
	 */
	final RowGroup buildFolderList(ReaderView view, BookFile parentEntry, Action callback) {
		RowGroup group = new RowGroup(view);
		List library = loadLibraryPaths();
		group.setTitle(parentEntry.getName());
		group.setListener(callback);
		ShowBookMenuAction2 menuAction = new ShowBookMenuAction2(this, view, parentEntry, callback);
		List children = parentEntry.listChildren();
		Collections.sort(children);
		Iterator iter = children.iterator();

		while(iter.hasNext()) {
			BookFile child = (BookFile)iter.next();
			// files are listed only when they match one of the extensions, unless "*" is given
			if(!child.isDirectory() && !this.extensions.contains("*")) {
				boolean add = false;
				Iterator extIter = this.extensions.iterator();

				while(extIter.hasNext()) {
					String ext = (String)extIter.next();
					// Example: with extension ".fb2", a file named "Tale.FB2" matches, because
					// both sides are lowercased before the suffix test.
					if(child.getName().toLowerCase().endsWith(ext.toLowerCase())) {
						add = true;
						break;
					}
				}

				if(!add) {
					continue;
				}
			}

			LabeledItemView item = new LabeledItemView();
			item.setTitle(child.getName());
			if(child.isDirectory()) {
				item.setCover(BitmapLoader.load(R.drawable.folder));
				item.setShowArrow(true);
				item.setListener(new ShowActionMenuAction(this, view, child, menuAction));
			} else {
				if(child.isTxt()) {
					item.setCover(BitmapLoader.load(R.drawable.txt));
				} else if(child.isFb2()) {
					item.setCover(BitmapLoader.load(R.drawable.fb2));
				} else {
					item.setCover(BitmapLoader.load(R.drawable.file));
				}

				if(library.contains(child.getPath())) {
					item.setBadge(BitmapLoader.load(R.drawable.plus));
				}

				item.setSubtitle(GraphicsUtils.fileExtension(child.getName()));
				if(this.fileRunner != null) {
					item.setShowArrow(true);
					item.setListener(new ApplySettingsAction2(this, child, menuAction));
				}
			}

			group.addRow(item);
		}

		return group;
	}

	/**
	 * Collects each library book's sourcePath into a new list sized to the book count. Each build
	 * takes this list once, so the plus badges follow the library as it stood when that build
	 * began.
	 */
	private static List loadLibraryPaths() {
		List books = BookLibrary.instance.getBooks();
		List bookPaths = new ArrayList(books.size());
		Iterator iter = books.iterator();

		while(iter.hasNext()) {
			Book book = (Book)iter.next();
			bookPaths.add(book.sourcePath);
		}

		return bookPaths;
	}

	public final RowGroup buildRootList(ReaderView view, Action callback) {
		BookFile rootFile = new BookFile(new File(Environment.getExternalStorageDirectory().getPath()));
		return this.buildList(view, callback, rootFile);
	}

	/**
	 * Builds a folder listing for entry: an optional add row and label row first, then its sorted
	 * children filtered by extension and by showNonBooks. One ShowDetailsAction2 for this entry is
	 * shared by every row's listener. Folders open through ShowItemMenuAction, and files get a
	 * SyncAction only when fileRunner is set; otherwise they show without a tap listener.
	 */
	public final RowGroup buildList(ReaderView view, Action callback, BookFile entry) {

		List libraryPaths = loadLibraryPaths();
		RowGroup group = new RowGroup(view);
		group.setListener(callback);
		group.setTitle(entry.getName());
		ShowDetailsAction2 detailsAction = new ShowDetailsAction2(this, view, callback, entry);

		// The add row and its UpdateAndShowAction come before the folder-content label and all
		// child rows.
		if(this.showAddButton) {
			LabeledItemView updItem = new LabeledItemView();
			updItem.setTitle(this.addButtonLabel);
			updItem.setCover(BitmapLoader.load(R.drawable.add));
			updItem.setListener(new UpdateAndShowAction(this, entry, detailsAction, view, callback));
			group.addRow(updItem);
			LabelRow lr = new LabelRow();
			lr.setText(StringFormatter.context.getString(R.string.folderContent));
			group.addRow(lr);
		}

		List list = entry.listChildren();
		Collections.sort(list);
		Iterator entryIter = list.iterator();

		while(entryIter.hasNext()) {
			BookFile nextEntry = (BookFile)entryIter.next();
			// files are listed only when they match one of the extensions, unless "*" is given
			if(!nextEntry.isDirectory() && !this.extensions.contains("*")) {
				boolean added = false;
				Iterator extIter = this.extensions.iterator();

				while(extIter.hasNext()) {
					String ext = (String)extIter.next();
					if(nextEntry.getName().toLowerCase().endsWith(ext.toLowerCase())) {
						added = true;
						break;
					}
				}

				if(!added) {
					continue;
				}
			}

			LabeledItemView item = new LabeledItemView();
			if(nextEntry.isDirectory()) {
				item.setCover(BitmapLoader.load(R.drawable.folder));
				item.setName(nextEntry.getPath());
				item.setShowArrow(true);
				item.setListener(new ShowItemMenuAction(this, view, detailsAction, nextEntry));
			} else {
				// This check comes after the extension filter, so with non-book files hidden no
				// file row is added, even when its extension matches.
				if(!this.showNonBooks) {
					continue;
				}

				if(nextEntry.isTxt()) {
					item.setCover(BitmapLoader.load(R.drawable.txt));
				} else if(nextEntry.isFb2()) {
					item.setCover(BitmapLoader.load(R.drawable.fb2));
				} else if(nextEntry.isZip()) {
					item.setCover(BitmapLoader.load(R.drawable.zip));
				} else if(nextEntry.isEpub()) {
					item.setCover(BitmapLoader.load(R.drawable.epub));
				} else {
					item.setCover(BitmapLoader.load(R.drawable.file));
				}

				if(libraryPaths.contains(nextEntry.getPath())) {
					item.setBadge(BitmapLoader.load(R.drawable.plus));
				}

				item.setSubtitle(GraphicsUtils.formatSize((long)nextEntry.getSize()) + " - " + GraphicsUtils.fileExtension(nextEntry.getName()));
				item.setName(nextEntry.getName());
				if(this.fileRunner != null) {
					item.setShowArrow(true);
					item.setListener(new SyncAction(this, nextEntry, detailsAction));
				}
			}

			item.setTitle(nextEntry.getName());
			group.addRow(item);
		}

		return group;
	}

	/**
	 * For a zip archive, reads every entry name into child nodes under entry and lists them as a
	 * folder. For any other file, builds a menu with preview and delete rows, plus an
	 * add-to-library row first when the path is not yet any library book's sourcePath. Any
	 * IOException, including one from opening the archive, reaches the caller.
	 */
	public final RowGroup buildEntryList(ReaderView view, BookFile entry, Action callback) throws IOException {
		// a zip archive is browsed as a folder tree of its entries
		if(entry.isZip()) {
			// Nodes are added to entry itself, so the tree stays on that BookFile after this call,
			// and a later call reuses the nodes that findChild returns.
			BookFile rootChild = entry;
			ZipFile zipFile = new ZipFile(entry.getPath());
			try {
				Enumeration enumerator = zipFile.entries();

				while(enumerator.hasMoreElements()) {
					ZipEntry zipElement = (ZipEntry)enumerator.nextElement();
					this.addZipEntries(rootChild, zipElement.getName().split(this.pathSeparator), entry.getPath());
				}
			} finally {
				// Closing in finally releases the archive even when reading its entries throws.
				zipFile.close();
			}

			return this.buildFolderList(view, entry, callback);
		} else {
			BookLibrary library = BookLibrary.instance;
			RowGroup group = new RowGroup(view);
			group.setTitle(entry.getName());
			group.setListener(callback);
			LabeledItemView addItem = new LabeledItemView();

			List libraryPath = loadLibraryPaths();

			if(!libraryPath.contains(entry.getPath())) {
				addItem.setTitle(StringFormatter.context.getString(R.string.addToLibrary));
				addItem.setCover(BitmapLoader.load(R.drawable.book));
				addItem.setBadge(BitmapLoader.load(R.drawable.plus));
				addItem.setListener(new SaveBookmarkAction2(this, entry, library, callback));
				group.addRow(addItem);
			}

			LabeledItemView openItem = new LabeledItemView();
			openItem.setTitle(StringFormatter.context.getString(R.string.preview));
			openItem.setCover(BitmapLoader.load(R.drawable.open_book));
			openItem.setListener(new OpenDialogAction(this, view, entry, callback));
			group.addRow(openItem);

			LabeledItemView deleteItem = new LabeledItemView();
			deleteItem.setTitle(StringFormatter.context.getString(R.string.delete));
			deleteItem.setCover(BitmapLoader.load(R.drawable.delete));
			deleteItem.setListener(new DeleteFileAction(this, entry, view, callback));
			group.addRow(deleteItem);
			return group;
		}
	}

	public final void enableRefreshAfterAdd() {
		// Sets refreshAfterAdd; nothing in this class clears it again.
		this.refreshAfterAdd = true;
	}

	public final void setFolderRunner(ActionRunner library) {
		this.folderRunner = library;
	}

	public final void setAddButtonLabel(String label) {
		this.addButtonLabel = label;
	}

	public final List getExtensions() {
		return this.extensions;
	}

	/**
	 * A non-null file runner is what gives file rows an arrow and a tap listener in both folder
	 * listings; with null, files show without them.
	 */
	public final void setFileRunner(ActionRunner library) {
		this.fileRunner = library;
	}

	public final void disableNonBookFiles() {
		this.showNonBooks = false;
	}

	public final void enableAddButton() {
		this.showAddButton = true;
	}

	public final ActionRunner getFileRunner() {
		return this.fileRunner;
	}
}
