/*
 * Wraps a book source that is either a plain file or directory, or one entry inside a zip archive
 * addressed as "zipfile:<archive>,<entry>". Callers either call open, which sniffs the charset
 * from the leading bytes unless one is given, and then pull text with read, or take raw bytes from
 * openStream; close releases whichever of the two was opened, then the archive. Directory browsing
 * goes through listChildren and findChild over an in-memory child list, and compareTo sorts
 * directories before files.
 */
package com.velsator.model;

import com.velsator.config.GraphicsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class BookFile implements Comparable {
    private File file;
    private ZipFile zipFile;
    private ZipEntry zipEntry;
    private int size;
    private String name;
    private boolean directory;
    private String path;
    private InputStreamReader reader;
    private InputStream stream;
    /**
     * Filled only through addChild; while it is empty, listChildren reads the directory from disk
     * instead.
     */
    private List children;
    private Charset charset;

    public BookFile(File f) {
        children = new ArrayList();
        size = (int) f.length();
        name = f.getName();
        path = f.getPath();
        directory = f.isDirectory();
        file = f;
    }

    public BookFile(String p) throws IOException {
        children = new ArrayList();
        if (p.startsWith("zipfile:")) {
            // The text after the first colon is split on the comma:
            // "zipfile:/sdcard/a.zip,book.fb2" gives archive /sdcard/a.zip and entry book.fb2, so
            // a colon inside either part would shift the split.
            zipFile = new ZipFile(p.split(":")[1].split(",")[0].trim());
            zipEntry = zipFile.getEntry(p.split(":")[1].split(",")[1].trim());
            size = (int) zipEntry.getSize();
            name = GraphicsUtils.baseName(zipEntry.getName());
            directory = zipEntry.isDirectory();
            // Keeps the whole zipfile: string, whereas the file branch stores the File path.
            path = p;
        } else {
            file = new File(p);
            size = (int) file.length();
            name = file.getName();
            directory = file.isDirectory();
            path = file.getPath();
        }
    }

    /**
     * Reads up to 3000 bytes and closes the stream, then looks for an XML encoding declaration
     * first and an HTML-style charset second; a missing or unknown name yields UTF-8.
     */
    private static Charset detectCharset(InputStream stream) throws IOException {
        Charset cs = null;
        byte[] data = new byte[3000];
        try {
            stream.read(data, 0, data.length);
        } finally {
            stream.close();
        }
        // The bytes are decoded with the platform default charset; only the ASCII keywords and the
        // name after them matter here.
        String s = new String(data);
        String enc = null;
        if (s.indexOf("encoding") >= 0) {
            // Takes up to 20 characters after the keyword, then the text between the first pair of
            // quotes: encoding="windows-1251"?> gives windows-1251.
            enc = s.substring(s.indexOf("encoding") + 8, Math.min(s.length(), s.indexOf("encoding") + 28));
            if (enc.indexOf("\"") != -1) {
                enc = enc.substring(enc.indexOf("\"") + 1);
                if (enc.indexOf("\"") != -1)
                    enc = enc.substring(0, enc.indexOf("\""));
            } else if (enc.indexOf("'") != -1) {
                enc = enc.substring(enc.indexOf("'") + 1);
                if (enc.indexOf("'") != -1)
                    enc = enc.substring(0, enc.indexOf("'"));
            }
        } else if (s.indexOf("charset") >= 0) {
            // Skips "charset" plus one more character, keeps what follows any '=', drops an
            // opening quote and cuts at the next quote: charset=utf-8"> gives utf-8, and
            // charset="koi8-r" gives koi8-r.
            s = s.substring(Math.min(s.length(), s.indexOf("charset") + 8), Math.min(s.length(), s.indexOf("charset") + 28));
            enc = s.substring(s.indexOf("=") + 1);
            if (enc.startsWith("\""))
                enc = enc.substring(1);
            if (enc.indexOf("\"") != -1)
                enc = enc.substring(0, enc.indexOf("\""));
        }
        if (enc != null) {
            enc = enc.replace("\"", "");
            try {
                // Charset.forName throws for names it cannot parse or does not support, which
                // lands in the UTF-8 fallback.
                cs = Charset.forName(enc.toLowerCase());
            } catch (Exception e) {
                cs = Charset.forName("utf-8");
            }
        } else
            cs = Charset.forName("utf-8");
        return cs;
    }

    /**
     * Needs open to have run first; returns the number of chars read, or -1 at the end, as
     * Reader.read does.
     */
    public int read(char[] buf) throws IOException {
        return reader.read(buf);
    }

    /**
     * Linear, case-sensitive search by exact name; returns the first match, or null when no child
     * has that name.
     */
    public BookFile findChild(String n) {
        BookFile result = null;
        for (Iterator iter = this.children.iterator(); iter.hasNext(); ) {
            BookFile child = (BookFile) iter.next();
            if (child.name.equals(n)) {
                result = child;
                break;
            }
        }
        return result;
    }

    /**
     * A null chSet triggers detection on a separate stream, because detectCharset consumes and
     * closes the one it is given; the reader then gets a fresh stream from the start. The reader
     * is built only on the first call, while charset is updated on every call.
     */
    public BookFile open(Charset chSet) throws IOException {
        Charset cs = chSet;
        if (cs == null) {
            if (zipFile == null)
                cs = detectCharset(new FileInputStream(file));
            else
                cs = detectCharset(zipFile.getInputStream(zipEntry));
        }
        if (reader == null) {
            if (zipFile != null)
                reader = new InputStreamReader(zipFile.getInputStream(zipEntry), cs);
            else
                reader = new InputStreamReader(new FileInputStream(file), cs);
        }
        this.charset = cs;
        return this;
    }

    public Charset getCharset() {
        return this.charset;
    }

    /**
     * BookFile does not override equals, so contains matches by reference and the same object is
     * added only once.
     */
    public void addChild(BookFile f) {
        if (!children.contains(f))
            children.add(f);
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(Object o) {
        int result = name.toLowerCase().compareTo(((BookFile) o).name.toLowerCase());
        if (directory && !((BookFile) o).directory)
            result = -1;
        else if (!directory && ((BookFile) o).directory)
            result = 1;
        return result;
    }

    public InputStream openStream() throws IOException {
        // Created once; later calls return the same instance, so its read position carries over
        // between callers.
        if (stream == null) {
            if (zipFile != null)
                stream = zipFile.getInputStream(zipEntry);
            else
                stream = new FileInputStream(file);
        }
        return stream;
    }

    /**
     * Closes the raw stream if one was opened, otherwise the reader, which has to exist at that
     * point; then the archive, if any.
     */
    public void close() {
        if (this.stream != null) {
            try {
                this.stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                this.reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (this.zipFile != null) {
            try {
                this.zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public int getSize() {
        return size;
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * With no added children, the directory is listed from disk on each call and fresh BookFile
     * objects are returned without being stored; listFiles gives null for a non-directory, which
     * yields an empty list. Otherwise the internal list itself is returned.
     */
    public List listChildren() {
        List lst = null;
        if (children.isEmpty()) {
            File[] fs = file.listFiles();
            lst = new ArrayList();
            if (fs != null) {
                for (File f : fs)
                    lst.add(new BookFile(f));
            }
        } else
            lst = children;
        return lst;
    }

    public boolean delete() {
        return file.delete();
    }

    /**
     * Archive entries have no File and so report false; the check is by extension only.
     */
    public boolean isZip() {
        return file != null ? (file.getName().toLowerCase().endsWith(".zip")) : false;
    }

    /**
     * These extension checks use the name, so they also work for archive entries.
     */
    public boolean isTxt() {
        return name.toLowerCase().endsWith(".txt");
    }

    public boolean isFb2() {
        return name.toLowerCase().endsWith(".fb2");
    }

    public boolean isEpub() {
        return name.toLowerCase().endsWith(".epub");
    }
}
