/*
 * Wraps either a file on disk or an entry inside a ZIP archive, so text, raw bytes and directory
 * contents are read the same way. Each of the three constructors fills the same name, path, length
 * and directory fields. An archive entry gets the path "zipfile:<archive>,<entry>", which the
 * String constructor parses back. openFile must run before any read or skip call, because those
 * delegate to the reader it creates. close releases the raw stream or the reader, and then the
 * archive.
 */
package com.velsator.objects;

import com.velsator.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressWarnings("nls")
public class FileEntity implements Comparable<FileEntity> {

	/**
	 * Charset chosen by the last openFile call; null until then.
	 */
	private Charset encoding;
	/**
	 * Byte size cast to int; for an archive entry whose size is unknown, ZipEntry.getSize gives
	 * -1.
	 */
	private int length;
	private String name;
	private String path;
	private boolean directory;
	private File file;
	/**
	 * Set only for archive entries, where file stays null; the reading methods pick their source
	 * by testing file or zipFile against null.
	 */
	private ZipFile zipFile;
	private ZipEntry entry;

	/**
	 * Children registered through addChildFile. When non-empty, listFiles returns this list
	 * instead of the disk listing, and it is the only list getFileByName searches.
	 */
	private List<FileEntity> files = new ArrayList<FileEntity>();

	/**
	 * Raw stream cached by getInputStream; when it is set, close closes it instead of the reader.
	 */
	private InputStream is;

	private InputStreamReader reader;

	public FileEntity(File file) {

		length = (int) file.length();
		name = file.getName();
		path = file.getPath();
		directory = file.isDirectory();
		this.file = file;
	}

	public FileEntity(File zipPath, ZipEntry entry) throws IOException {
		length = (int) entry.getSize();
		name = entry.getName();
		// Builds the same "zipfile:<archive>,<entry>" form the String constructor parses; here
		// name is the full entry name, including any folder prefix.
		this.path = "zipfile:" + zipPath.getPath() + "," + entry.getName();
		directory = entry.isDirectory();
		// Each entity opens its own ZipFile handle, which close releases.
		zipFile = new ZipFile(zipPath);
		this.entry = entry;

	}

	public FileEntity(String path) throws IOException {
		if (isZipFile(path)) {
			// path format: "zipfile:<archive path>,<entry name>"
			zipFile = new ZipFile(path.split(":")[1].split(",")[0].trim());
			// Both parts come from splitting on ':' and then ','; for "zipfile:books.zip,a/b.txt"
			// the archive is books.zip and the entry is a/b.txt, and the name is derived from it
			// by Utils.getFileName.
			entry = zipFile.getEntry(path.split(":")[1].split(",")[1].trim());
			length = (int) entry.getSize();
			name = Utils.getFileName(entry.getName());
			directory = entry.isDirectory();
			this.path = path;

		} else {

			// Any path without the zipfile: prefix is treated as a plain filesystem path.
			this.file = new File(path);

			length = (int) file.length();
			name = file.getName();
			directory = file.isDirectory();
			this.path = file.getPath();
		}
	}

	public Charset getEncoding() {
		return encoding;
	}

	public String getPath() {
		return this.path;
	}

	public String getName() {

		return this.name;
	}

	private boolean isZipFile(String path) {

		return path.startsWith("zipfile:");
	}

	/**
	 * With a null charset, detectEncoding sniffs the header on a separate stream and closes it, so
	 * the reader below starts again at the first byte.
	 */
	public FileEntity openFile(Charset ecd) throws IOException {
		if (ecd == null)
			ecd = detectEncoding(zipFile == null ? new FileInputStream(file)
					: zipFile.getInputStream(entry));

		// An existing reader is kept as is; a repeated call only updates the encoding field.
		if (reader == null) {

			if (zipFile != null)
				reader = new InputStreamReader(zipFile.getInputStream(entry),
						ecd);
			else
				reader = new InputStreamReader(new FileInputStream(file), ecd);
		}
		encoding = ecd;
		return this;
	}

	// Looks for an XML "encoding" or HTML "charset" declaration in the file header.
	private Charset detectEncoding(InputStream stream) throws IOException {

		// Only the first 3000 bytes are scanned; a single read may return fewer, and the unread
		// slots stay zero.
		byte[] tmpArray = new byte[3000];

		try {
			stream.read(tmpArray, 0, 3000);
		} finally {
			stream.close();
		}

		// Decoded with the platform default charset; the search below looks only for ASCII
		// keywords and quotes.
		String tmpString = new String(tmpArray);
		String encoding = null;
		if (tmpString.indexOf("encoding") > -1) {

			// Takes the 20 characters after "encoding". For encoding="windows-1251"?> the window
			// starts at ="windows-1251"?>; the text is cut after the first quote and again at the
			// second, leaving windows-1251.
			encoding = tmpString.substring(tmpString.indexOf("encoding") + 8,
					Math.min(tmpString.length(), tmpString.indexOf("encoding") + 28));
			if (encoding.indexOf("\"") != -1) {
				encoding = encoding.substring(encoding.indexOf("\"") + 1);
				if (encoding.indexOf("\"") != -1)
					encoding = encoding.substring(0, encoding.indexOf("\""));
			} else if (encoding.indexOf("'") != -1) {
				encoding = encoding.substring(encoding.indexOf("'") + 1);
				if (encoding.indexOf("'") != -1)
					encoding = encoding.substring(0, encoding.indexOf("'"));
			}
		} else if (tmpString.indexOf("charset") > -1) {
			// Skips "charset" plus one character, takes up to 20 more, then drops everything
			// through the first '=' in the window; for charset=utf-8" the window begins at utf-8"
			// and the pattern below cuts it at the quote.
			encoding = tmpString.substring(Math.min(tmpString.length(), tmpString.indexOf("charset") + 8),
					Math.min(tmpString.length(), tmpString.indexOf("charset") + 28));
			encoding = encoding.substring(encoding.indexOf("=") + 1).trim();
			// The value may be quoted or bare; it ends at a quote, whitespace, ';', '>' or '/'.
			if (encoding.startsWith("\"") || encoding.startsWith("'"))
				encoding = encoding.substring(1);
			encoding = encoding.replaceAll("(?s)[\"'\\s;>/].*", "");
		}

		Charset ecd;

		// An unknown or malformed name makes Charset.forName throw, and UTF-8 is used instead, as
		// it is when no declaration is found.
		if (encoding != null) {
			encoding = encoding.replace("\"", "");

			try {
				ecd = Charset.forName(encoding.toLowerCase());
			} catch (Exception ex) {
				ecd = Charset.forName("utf-8");
			}
		} else
			ecd = Charset.forName("utf-8");
		return ecd;

	}

	/**
	 * read, skip and both read overloads delegate to the reader created by openFile.
	 */
	public int read() throws IOException {

		return reader.read();
	}

	public int read(char[] buffer, int offset, int count) throws IOException {

		return reader.read(buffer, offset, count);
	}

	/**
	 * Returns a single cached raw byte stream, separate from the reader; the archive entry is used
	 * when there is no disk file.
	 */
	public InputStream getInputStream() throws IOException {

		if (is == null)
			if (file == null)
				is = zipFile.getInputStream(entry);
			else
				is = new FileInputStream(file);

		return is;
	}

	/**
	 * Closes the raw stream if getInputStream was used, otherwise the reader, then the archive
	 * handle; failures are printed, not thrown.
	 */
	public void close() {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
		} else
			try {
				reader.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
		if (zipFile != null)
			try {
				zipFile.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
	}

	public void skip(int len) throws IOException {

		reader.skip(len);
	}

	public int read(char[] buffer) throws IOException {

		return reader.read(buffer);
	}

	public int length() {

		return this.length;
	}

	public boolean isDirectory() {

		return this.directory;
	}

	/**
	 * Prefers children added through addChildFile. Otherwise it lists the disk directory into a
	 * new list on every call, without storing it in files. If File.listFiles gives null, as it
	 * does for a non-directory, the result is an empty list.
	 */
	public List<FileEntity> listFiles() {
		if (files.isEmpty()) {

			File[] entry = this.file.listFiles();

			List<FileEntity> list = new ArrayList<FileEntity>();

			if (entry != null) {

				for (File file : entry) {
					list.add(new FileEntity(file));
				}

			}

			return list;
		} else {
			return files;
		}

	}

	public boolean delete() {

		return this.file.delete();
	}

	/**
	 * contains relies on equals, which FileEntity does not override, so only the same instance
	 * counts as a duplicate.
	 */
	public void addChildFile(FileEntity entity) {
		if (!this.files.contains(entity))
			this.files.add(entity);

	}

	/**
	 * Only disk files are checked, by a case-insensitive .zip suffix; archive entries always
	 * report false.
	 */
	public boolean isArchive() {

		return file != null ? file.getName().toLowerCase().endsWith(".zip")
				: false;
	}

	public FileEntity getFileByName(String name) {

		for (FileEntity entity : files) {

			if (entity.getName().equals(name))
				return entity;

		}
		return null;
	}

	/**
	 * Orders directories before files, then by case-insensitive name; folder Zeta sorts before
	 * file alpha.txt, and b.txt sorts after A.txt.
	 */
	@Override
	public int compareTo(FileEntity another) {

		if (isDirectory() && !another.isDirectory())
			return -1;
		else if (!isDirectory() && another.isDirectory())
			return 1;
		else
			return getName().toLowerCase()
					.compareTo(another.getName().toLowerCase());

	}

	/**
	 * These format checks look only at the case-insensitive extension of the name, not at the
	 * content.
	 */
	public boolean isTXT() {

		return getName().toLowerCase().endsWith(".txt");
	}

	public boolean isFB2() {

		return getName().toLowerCase().endsWith(".fb2");
	}

	public boolean isEPUB() {

		return getName().toLowerCase().endsWith(".epub");
	}

}
