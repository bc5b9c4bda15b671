/*
 * Reads an EPUB archive's package document into book metadata, a list of manifest entries and the
 * reading order of chapters. The constructor does all the work. It finds the .opf entry in the zip
 * and streams it through XMLParser. From the metadata section it fills title, author, id,
 * language, description and encoding. It records each manifest item with a zipfile path and
 * collects the spine idrefs. Finally it matches those idrefs against the manifest to build the
 * chapter list and sum chapter sizes. Image loaders later read the manifest entries through
 * getAllFiles.
 */
package com.velsator.source.epub;

import com.velsator.utils.xml.XMLParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EPUBMetadata {
	/**
	 * Starts as UTF-8 and is replaced only by an output tag in the metadata section; a missing or
	 * unknown encoding attribute falls back to UTF-8.
	 */
	public Charset encoding;
	/**
	 * Byte length of the whole archive file, narrowed to int.
	 */
	public int fileSize;
	/**
	 * Sum of the uncompressed zip sizes of the chapters, counted once per spine reference.
	 */
	public int contentSize;
	public String id;

	public String title;
	public String author;
	public String lang;
	public String description;
	public EPUBFile cover;

	/**
	 * Manifest id named by a meta tag whose name is cover; the tag must come before the manifest
	 * item for cover to be set.
	 */
	private String coverContent;
	private List<EPUBFile> allFiles;
	private List<EPUBFile> chapters;
	/**
	 * Idrefs from the spine in reading order; they may name ids that have no manifest entry.
	 */
	private List<String>   spines;

	public List<EPUBFile> getAllFiles() {
		return allFiles;
	}

	public void setAllFiles(List<EPUBFile> allFiles) {
		this.allFiles = allFiles;
	}

	private static final String MANIFEST = "manifest";
	private static final String METADATA = "metadata";
	private static final Object MANIFEST_ITEM = "item";
	private static final Object SPINE = "spine";
	private static final Object SPINE_ITEM = "itemref";

	public EPUBMetadata(String path) throws IOException, Exception {
		fileSize = (int)new File(path).length();
		encoding = Charset.forName("utf-8");
		ZipFile zipFile = new ZipFile(path);
		List<? extends ZipEntry> files = Collections.list(zipFile.entries());
		String opfFile = null;
		// Only the first entry ending in ".opf" is used; with none, an EPUBException is thrown
		// below.
		for (ZipEntry zip : files) {
			if (zip.getName().toLowerCase().endsWith(".opf"))	{
				opfFile = zip.getName();
				break;
			}
		}

		if (opfFile == null) {
			throw new EPUBException("No opf file found in archive.");
		}
		// Directory of the .opf inside the archive, kept with its trailing separator so that
		// manifest hrefs, which are relative to it, can be appended; OEBPS/content.opf gives
		// OEBPS/, and a top-level .opf gives an empty prefix.
		String opfPath = "";
		if(opfFile.lastIndexOf('/') != -1) {
			opfPath = opfFile.substring(0, opfFile.lastIndexOf('/') + 1);
		} else if(opfFile.lastIndexOf('\\') != -1) {
			opfPath = opfFile.substring(0, opfFile.lastIndexOf('\\') + 1);
		}
		// XMLParser and FileEntity take paths of the form zipfile:<archive>,<entry>.
		opfFile = "zipfile:" + path + "," + opfFile;
		XMLParser parser = new XMLParser(opfFile, null);
		int state = parser.next();
		allFiles = new ArrayList<EPUBFile>();
		spines = new ArrayList<String>();
		// parser states: 1 - start tag, 2 - end of document, 4 - end tag
		while ( state != 2 )	{
			if ( state == 1 && parser.getTag().getName().equals( METADATA ) )	{
				while ( !( state == 2 || ( state == 4 && parser.getTag().getName().equals( METADATA ) ) ) )	{
					if ( state == 1 && parser.getTag().getName().equals( "dc:title" ) )	{
						// Moving once past the start tag puts the parser on the element's text;
						// state is not updated here, and the loop's own next call moves on.
						parser.next();
						title = parser.getText().trim();
					}
					if ( state == 1 && parser.getTag().getName().equals( "dc:creator" ) )	{
						parser.next();
						author = parser.getText().trim();
					}
					if ( state == 1 && parser.getTag().getName().equals( "dc:identifier" ) )	{
						parser.next();
						id = parser.getText().trim();
					}
					if ( state == 1 && parser.getTag().getName().equals( "dc:language" ) )	{
						parser.next();
						lang = parser.getText().trim();
					}
					if ( state == 1 && parser.getTag().getName().equals( "dc:description" ) )	{
						parser.next();
						description = parser.getText().trim();
					}
					if ( state == 1 && parser.getTag().getName().equals( "output" ) )	{
						try	{
							encoding = Charset.forName(parser.getTag().getAttributeValue( "encoding" ) );
						} catch (Exception ex) {
							encoding = Charset.forName("utf-8");
						}
					}
					if ( state == 1 && parser.getTag().getName().equals( "meta" ) )	{
						String name = parser.getTag().getAttributeValue( "name" );
						if ( name != null && name.equals( "cover" ) )	{
							coverContent = parser.getTag().getAttributeValue( "content" );
						}
					}
					state = parser.next();
				}
			}
			if ( state == 1 && parser.getTag().getName().equals( MANIFEST ) )	{
				while ( !( state == 2 || ( state == 4 && parser.getTag().getName().equals( MANIFEST ) ) ) )	{
					if ( state == 1 && parser.getTag().getName().equals( MANIFEST_ITEM ) )	{
						EPUBFile file = new EPUBFile();
						file.id = parser.getTag().getAttributeValue( "id" );
						file.href = parser.getTag().getAttributeValue( "href" );
						file.mediaType = parser.getTag().getAttributeValue( "media-type" );
						file.path = "zipfile:" + path + "," + opfPath + file.href;
						allFiles.add(file);
						// While no cover meta tag has been seen, coverContent is null and no item
						// matches it.
						if ( file.id.equals( coverContent ) ) {
							cover = file;
						}
					}
					state = parser.next();
				}
			}
			if ( state == 1 && parser.getTag().getName().equals( SPINE ) )	{
				while ( !( state == 2 || ( state == 4 && parser.getTag().getName().equals( SPINE ) ) ) )	{
					if ( state == 1 && parser.getTag().getName().equals( SPINE_ITEM ) )	{
						spines.add(parser.getTag().getAttributeValue( "idref" ) );
					}
					state = parser.next();
				}
			}
			state = parser.next();
		}
		if ( allFiles.size() == 0 || spines.size() == 0 )
			throw new EPUBException( "No chapters specified in opf file." );
		chapters = new ArrayList<EPUBFile>();
		// Chapters follow spine order. An idref with no manifest entry is skipped, and only the
		// first manifest entry with that id is used.
		for (String ref : spines) {
			for (EPUBFile chapter : allFiles) {
				if (chapter.id.equals(ref)) {
					updateFileSize(chapter, files);
					contentSize += chapter.size;
					chapters.add(chapter);
					break;
				}
			}
		}


	}

	/**
	 * Sets the chapter size to the uncompressed size of the first zip entry whose name contains
	 * the href; for example, entry OEBPS/ch1.html matches href ch1.html. With no match, the size
	 * stays 0.
	 */
	private void updateFileSize(EPUBFile chapter, List<? extends ZipEntry> files) {
		for (ZipEntry file : files) {
			if(file.getName().indexOf(chapter.href) != -1) {
				chapter.size = (int)file.getSize();
				break;
			}
		}
	}

	public List<EPUBFile> getChapters() {
		return chapters;
	}

	public List<String> getSpines() {
		return spines;
	}
}
