/*
 * Builds navigable menus over external storage and over the contents of zip archives. getRootMenu
 * starts at the external storage directory, and getFileMenu lists one folder whose entries pass
 * the suffix filter; tapping a folder pushes a nested menu, and tapping a file hands it to
 * fileSelectedEvent. getFileSelectedMenu then either offers add, preview and delete actions for a
 * file, or reads a zip's entry names into an in-memory FileEntity tree and browses it through
 * getZipFolder. The configuration fields are read when a menu is built and again when its labels
 * are clicked, so set them before building menus.
 */
package com.velsator.menu.set;

import android.os.Environment;

import com.velsator.FoliantActivity;
import com.velsator.R;
import com.velsator.managers.BookParser;
import com.velsator.managers.I18N;
import com.velsator.managers.LibraryManager;
import com.velsator.menu.Event;
import com.velsator.menu.Label;
import com.velsator.menu.Menu;
import com.velsator.menu.Separator;
import com.velsator.objects.FileEntity;
import com.velsator.objects.book.Book;
import com.velsator.render.BookSourceRenderer;
import com.velsator.utils.MessageBox;
import com.velsator.utils.UI;
import com.velsator.utils.Utils;
import com.velsator.view.BookView;
import com.velsator.view.MenuView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileSystemMenu {

    /**
     * Receives file clicks together with a back event; when it is null, file labels are listed but
     * neither expandable nor clickable.
     */
    private FileSelectedEvent fileSelectedEvent;
    /**
     * Called by the "use this folder" label in select-folder mode, where the click handler calls
     * it without a null check, so it must be set whenever selectFolderMode is true.
     */
    private FileSelectedEvent folderSelectedEvent;
    /**
     * When true, the folder menu is rebuilt in place right after folderSelectedEvent runs, so
     * changes made by the callback show up at once.
     */
    private boolean updateOnAddFolder = false;
    private boolean selectFolderMode = false;
    /**
     * Holds name suffixes matched case-insensitively against file names; "*" admits every file, an
     * empty list hides all files, and directories are never filtered. Example: [".fb2"] admits
     * "Book.FB2" but hides "a.txt".
     */
    private List<String> filter = new ArrayList<String>();
    /**
     * When false, getFileMenu lists folders only, even for files that pass the filter;
     * getZipFolder does not read this flag.
     */
    private boolean showFiles = true;
    private String selectFolderText = I18N.get(R.string.useThisFolder);

    /**
     * Used both to split zip entry names and to rebuild their paths; zip entry names use forward
     * slashes, which is also File.separator on Android.
     */
    String separator = File.separator;

    public boolean isUpdateonAddFolder() {
        return updateOnAddFolder;
    }

    public void setUpdateonAddFolder(boolean updateonAddFolder) {
        this.updateOnAddFolder = updateonAddFolder;
    }

    public FileSelectedEvent getFolderSelectedEvent() {
        return folderSelectedEvent;
    }

    public void setFolderSelectedEvent(FileSelectedEvent folderSelectedEvent) {
        this.folderSelectedEvent = folderSelectedEvent;
    }

    public List<String> getFilter() {
        return filter;
    }

    public void setFilter(List<String> filter) {
        this.filter = filter;
    }

    public boolean isShowFiles() {
        return showFiles;
    }

    public void setShowFiles(boolean showFiles) {
        this.showFiles = showFiles;
    }

    public String getSelectFolderText() {
        return selectFolderText;
    }

    public void setSelectFolderText(String selectFolderText) {
        this.selectFolderText = selectFolderText;
    }

    public boolean isSelectFolderMode() {
        return selectFolderMode;
    }

    public void setSelectFolderMode(boolean selectFolderMode) {
        this.selectFolderMode = selectFolderMode;
    }

    public FileSelectedEvent getFileSelectedEvent() {
        return fileSelectedEvent;
    }

    public void setFileSelectedEvent(FileSelectedEvent fileSelectedEvent) {
        this.fileSelectedEvent = fileSelectedEvent;
    }

    public Menu getRootMenu(final MenuView view, final Event backEvent) throws IOException {
        // The root menu receives the caller's back event, so pressing back at the storage root
        // leaves the browser.
        FileEntity root = new FileEntity(new File(Environment.getExternalStorageDirectory().getPath()));
        return getFileMenu(view, backEvent, root);
    }

    /**
     * Rebuilds the whole menu from the folder's current listing on every call, so newly added or
     * deleted files appear whenever it is called again.
     */
    public Menu getFileMenu(final MenuView view, final Event backEvent, final FileEntity parent) {
        // Computed once per menu so that each file label only needs a membership test.
        List<String> addedFiles = getAddedFiles();

        final Menu menu = new Menu(view);
        menu.setBackEvent(backEvent);
        menu.setTitle(parent.getName());
        menu.setIcon(UI.getImage(R.drawable.folder));
        // Given to child menus and to the file callback; going back rebuilds this folder from
        // scratch instead of reusing the old menu, which refreshes library marks and listings.
        final Event commonBackEvent = new Event() {
            @Override
            public void execute() throws Exception {
                view.previousMenu(getFileMenu(view, backEvent, parent));
            }
        };
        if (isSelectFolderMode()) {
            Label folderChooseLabel = new Label();
            folderChooseLabel.setText(selectFolderText);
            folderChooseLabel.setIcon(UI.getImage(R.drawable.add));
            folderChooseLabel.setClickEvent(new Event() {
                @Override
                public void execute() throws Exception {
                    // The callback receives the folder being shown, not the folder that was
                    // tapped.
                    folderSelectedEvent.execute(parent, commonBackEvent);
                    if (updateOnAddFolder)
                        view.updateMenu(getFileMenu(view, backEvent, parent));
                }
           });
            menu.addMenuItem(folderChooseLabel);
            Separator s = new Separator();
            s.setText(I18N.get(R.string.folderContent));
            menu.addMenuItem(s);
        }

        List<FileEntity> files = parent.listFiles();
        // Relies on FileEntity's natural ordering, since Collections.sort needs the elements to be
        // Comparable.
        Collections.sort(files);
        for (final FileEntity file : files) {
            // Only plain files are tested, and a "*" entry anywhere in the list skips the suffix
            // check.
            if (!file.isDirectory() && !filter.contains("*")) {
                boolean allow = false;
                for (String f : filter){
                    if (file.getName().toLowerCase().endsWith(f.toLowerCase())){
                        allow = true;
                        break;
                    }
                }
                if (!allow)
                    continue;
            }
            Label label = new Label();
            if (file.isDirectory()) {
                label.setIcon(UI.getImage(R.drawable.folder));

                // Folders hold their full path, whereas files hold just their name.
                label.setHoldMessage(file.getPath());
                label.setExpandable(true);
                label.setClickEvent(new Event() {
                    @Override
                    public void execute() throws Exception {
                        // The child menu gets commonBackEvent, so backing out of it rebuilds this
                        // parent folder.
                        view.nextMenu(getFileMenu(view, commonBackEvent, file));
                    }
                });
                label.setText(file.getName());
                menu.addMenuItem(label);
            } else if (showFiles) {
                if (file.isTXT())
                    label.setIcon(UI.getImage(R.drawable.txt));
                else if (file.isFB2())
                    label.setIcon(UI.getImage(R.drawable.fb2));
                else if (file.isArchive())
                    label.setIcon(UI.getImage(R.drawable.zip));
                else if (file.isEPUB())
                    label.setIcon(UI.getImage(R.drawable.epub));
                else
                    label.setIcon(UI.getImage(R.drawable.file));
                // The plus mark requires an exact match between the file path and a library book's
                // source path.
                if (addedFiles.contains(file.getPath()))
                    label.setSecondIcon(UI.getImage(R.drawable.plus));
                // Shows the file's size string followed by its extension, for example a size, " -
                // ", and then the extension.
                label.setComment(Utils.getFileSize(file.length()) + " - " + Utils.getFileExtension(file.getName()));
                label.setHoldMessage(file.getName());
                if (getFileSelectedEvent() != null) {
                    label.setExpandable(true);
                    label.setClickEvent(new Event() {
                        @Override
                        public void execute() throws Exception {
                            getFileSelectedEvent().execute(file, commonBackEvent);
                        }
                    });
                }
                label.setText(file.getName());
                menu.addMenuItem(label);
            }
        }
        return menu;
    }

    /**
     * Queries the library each time it is called and collects every book's source path in library
     * order; duplicate paths stay in the list, which is harmless for contains checks.
     */
    private List<String> getAddedFiles() {
        List<Book> allBooks = LibraryManager.instance.getAllBooks();
        List<String> addedFiles = new ArrayList<String>(allBooks.size());
        for (Book book : allBooks) {
            addedFiles.add(book.getSourcePath());
        }
        return addedFiles;
    }

    /**
     * Archives produce a browsing menu of their entries, and any other file produces an action
     * menu; opening an unreadable zip throws IOException to the caller.
     */
    public Menu getFileSelectedMenu(final MenuView view, final FileEntity file, final Event backEvent) throws IOException {
        Menu menu;
        // extactZipFiles adds the entries as children of the same FileEntity passed in, so that
        // object becomes the archive's root.
        if (file.isArchive())
            menu = getZipFolder(view, extactZipFiles(file), backEvent);
        else {
            final LibraryManager lib = LibraryManager.instance;

            menu = new Menu(view);
            menu.setIcon(UI.getImage(R.drawable.file));
            menu.setTitle(file.getName());
            menu.setBackEvent(backEvent);

            Label l;

            // Add is offered only while no library book has this exact source path.
            if (!getAddedFiles().contains(file.getPath())) {
                l = new Label();
                l.setText(I18N.get(R.string.addToLibrary));
                l.setIcon(UI.getImage(R.drawable.book));
                l.setSecondIcon(UI.getImage(R.drawable.plus));
                l.setClickEvent(new Event() {
                    @Override
                    public void execute() throws Exception {
                        Book book = new Book();
                        // The new book starts with status 0 and takes its title from the file
                        // name; it is registered with LibraryManager and then BookParser, and the
                        // back event then returns to the previous menu.
                        book.setStatus(0);
                        book.title = file.getName();
                        book.setSourcePath(file.getPath());
                        lib.addBook(book);
                        BookParser.instance.addBook(book);
                        if (backEvent != null)
                            backEvent.execute();

                    }
                });
                menu.addMenuItem(l);
            }

            l = new Label();
            l.setText(I18N.get(R.string.preview));
            l.setIcon(UI.getImage(R.drawable.open_book));
            l.setClickEvent(new Event() {
                @Override
                public void execute() throws Exception {
                    // Previewing renders the source file directly, so the file does not have to be
                    // in the library.
                    BookSourceRenderer renderer = new BookSourceRenderer(view.getDisplay(), file);
                    BookView bookView = new BookView(renderer, view, new Event() {
                        @Override
                        public void execute() throws Exception {
                            // Closing the preview rebuilds this action menu and replaces the
                            // current one, which picks up any library change made meanwhile.
                            view.updateMenu(getFileSelectedMenu(view,file, backEvent));
                        }
                    });
                    FoliantActivity.baseDisplay.setViewable(bookView, true, 500);
                }
            });
            menu.addMenuItem(l);

            l = new Label();
            l.setText(I18N.get(R.string.delete));
            l.setIcon(UI.getImage(R.drawable.delete));
            l.setClickEvent(new Event() {
                @Override
                public void execute() throws Exception {
                    // The book is looked up at click time, so the confirmation names the book
                    // title when the file is already in the library and the file name otherwise.
                    final Book book = LibraryManager.instance.getBookBySourcePath(file.getPath());
                    MessageBox mb = new MessageBox(view);
                    mb.setTitle(I18N.get(R.string.deleteFile));
                    if (book != null)
                        mb.setText(I18N.get(R.string.deleteFileWithBook, book.title));
                    else
                        mb.setText(I18N.get(R.string.deleteFileConfirmation, file.getName()));
                    mb.setButtonText1(I18N.get(R.string.yes));
                    mb.setButtonClick1(new Event() {
                        @Override
                        public void execute() throws Exception {
                            // The file is deleted before its library entry is removed, and the
                            // back event then leaves the now-stale action menu.
                            file.delete();
                            if (book != null)
                                LibraryManager.instance.removeBook(book, false);
                            if (backEvent != null)
                                backEvent.execute();
                        }
                    });

                    // The second button has no handler set here, so "no" only closes the box.
                    mb.setButtonText2(I18N.get(R.string.no));
                    view.showMessageBox(mb);
                }
            });
            menu.addMenuItem(l);
        }
        return menu;
    }

    /**
     * Mirrors getFileMenu over the in-memory archive tree, but without sizes, the showFiles check,
     * or EPUB and archive icons.
     */
    private Menu getZipFolder(final MenuView view, final FileEntity root, final Event backEvent) {
        Menu menu = new Menu(view);
        List<String> addedFiles = getAddedFiles();
        menu.setIcon(UI.getImage(R.drawable.zip));
        menu.setTitle(root.getName());
        menu.setBackEvent(backEvent);

        final Event commonBackEvent = new Event() {
            @Override
            public void execute() throws Exception {
                // Going back rebuilds the menu from the same in-memory root, so the archive is not
                // read again.
                view.previousMenu(getZipFolder(view, root, backEvent));
            }
        };

        List<FileEntity> files = root.listFiles();
        Collections.sort(files);
        for (final FileEntity file : files) {
            if (!file.isDirectory() && !filter.contains("*")) {
                boolean allow = false;
                for (String f : filter){
                    if (file.getName().toLowerCase().endsWith(f.toLowerCase())){
                        allow = true;
                        break;
                    }
                }
                if (!allow)
                    continue;
            }
            Label label = new Label();
            label.setText(file.getName());
            if (file.isDirectory()) {
                label.setIcon(UI.getImage(R.drawable.folder));
                label.setExpandable(true);
                label.setClickEvent(new Event() {
                    @Override
                    public void execute() throws Exception {
                        view.nextMenu(getZipFolder(view, file, commonBackEvent));
                    }
                });
            } else {
                if (file.isTXT())
                    label.setIcon(UI.getImage(R.drawable.txt));
                else if (file.isFB2())
                    label.setIcon(UI.getImage(R.drawable.fb2));
                else
                    label.setIcon(UI.getImage(R.drawable.file));
                // Archive children carry "zipfile:" paths, so the plus mark appears only if a book
                // stores its source path in that same form.
                if (addedFiles.contains(file.getPath()))
                    label.setSecondIcon(UI.getImage(R.drawable.plus));
                label.setComment(Utils.getFileExtension(file.getName()));
                if (getFileSelectedEvent() != null) {
                    label.setExpandable(true);
                    label.setClickEvent(new Event() {
                        @Override
                        public void execute() throws Exception {
                            getFileSelectedEvent().execute(file, commonBackEvent);
                        }
                    });
                }
            }
            menu.addMenuItem(label);
        }
        return menu;
    }

    //returns Root FileEntity with archived files inside
    private FileEntity extactZipFiles(FileEntity file) throws IOException {
        // The finally block closes the ZipFile even if listing the entries throws.
        ZipFile zip = new ZipFile(file.getPath());
        try {
            List<? extends ZipEntry> files = Collections.list(zip.entries());
            for (ZipEntry zipEntry : files){
                // Each entry name is split into path segments, and fillRoot merges them into the
                // tree so that entries sharing folders share nodes.
                String[] tokens = zipEntry.getName().split(separator);
                fillRoot(file, tokens, file.getPath());
           }
        } finally {
            zip.close();
        }
       // Returns the same entity that was passed in, now holding the archive's entries as
       // children.
       return file;
    }

    /**
     * Walks down from root one segment at a time, reusing a child with a matching name or creating
     * one. Example: entry "books/a.txt" in "/sdcard/x.zip" makes child "books/" with path
     * "zipfile:/sdcard/x.zip,books/", and under it "a.txt" with path
     * "zipfile:/sdcard/x.zip,books/a.txt".
     */
    private void fillRoot(FileEntity root, String[] tokens, String zipPath) throws IOException {
        String path = "";
        for (int i = 0; i < tokens.length; i++){
            String token = tokens[i];
            // Every segment except the last gets a trailing separator, so folder nodes are named
            // like "books/" and lookups must use that same form.
            if (i < tokens.length - 1)
                token += separator;
            // The path accumulates the segments walked so far, so each node's path is its full
            // location inside the archive.
            path += token;
            FileEntity newEntity = root.getFileByName(token);
            // A null result means no child has this name yet, so a new node is created and
            // attached.
            if (newEntity == null){
                String newPath = "zipfile:" + zipPath + "," + path;
                newEntity = new FileEntity(newPath);
                root.addChildFile(newEntity);
            }
            // Descends into the matched or new node so that the next segment is placed beneath it.
            root = newEntity;
        }
    }
}
