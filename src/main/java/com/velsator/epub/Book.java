/*
 * Reads an EPUB archive's package file: it finds the first .opf entry, tokenizes it, and collects
 * the metadata, the manifest items and the spine's idrefs in one pass. Manifest hrefs become
 * zipfile: urls by prefixing the archive path and the .opf file's directory. The spine order then
 * picks chapters from the manifest, and each chapter's size is looked up among the zip entries and
 * added to totalSize. All parsing happens in the constructor, which throws EpubException when
 * there is no .opf file or when the manifest or spine is empty.
 */
package com.velsator.epub;

import com.velsator.html.HtmlTokenizer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class Book {
    /**
     * These are typed as Object, but String.equals against a tag name still matches because the
     * runtime values are strings.
     */
    private static final Object ITEM_TAG = "item";
    private static final Object SPINE_TAG = "spine";
    private static final Object ITEMREF_TAG = "itemref";

    private List manifestItems;
    private List spineIds;

    public String title;
    public String author;
    private String identifier;
    public String language;
    public String description;
    /**
     * Read from a meta tag named cover and then compared against the ids of manifest items as they
     * are parsed.
     */
    private String coverId;
    public ManifestItem cover;
    private List chapters;

    /**
     * fileSize is the archive's length in bytes cast to int; totalSize is the sum of the chapters'
     * entry sizes.
     */
    public int fileSize;
    public int totalSize;
    public Charset charset;
    
    public Book(final String filePath) throws EpubException, IOException {

        this.fileSize = (int)new File(filePath).length();
        // UTF-8 is the default; an output tag inside the metadata may replace it.
        this.charset = Charset.forName("utf-8");
        
        // The entry list is built once and reused below to look up chapter sizes.
        List entryList = Collections.list(new ZipFile(filePath).entries());
        ZipEntry opfEntry = null;

        Iterator it = entryList.iterator();
        while (it.hasNext()) {
            ZipEntry entry = (ZipEntry)it.next();
            String name = entry.getName().toLowerCase();
            // Matching is case-insensitive and the first .opf entry wins; with none, opfEntry
            // stays null and an EpubException is thrown below.
            if (name.endsWith(".opf")) {
                opfEntry = entry;
                break;
            }
        }

        if (opfEntry == null) {
            throw new EpubException("No opf file found in archive.");
        }
        String opfFile = opfEntry.getName();
        // The .opf file's directory, with its trailing separator. For example, 'OEBPS/content.opf'
        // gives 'OEBPS/', and an .opf at the archive root gives an empty prefix.
        String basePath = "";
        if (opfFile.lastIndexOf('/') != -1)
            basePath = opfFile.substring(0, opfFile.lastIndexOf('/') + 1);
        else if (opfFile.lastIndexOf('\\') != -1)
            basePath = opfFile.substring(0, opfFile.lastIndexOf('\\') + 1);

        // Uses the same archive,entry form as the manifest urls built below.
        String opfFileUri = "zipfile:" + filePath + "," + opfFile;
        // token codes: 1 = opening tag, 2 = end of input, 4 = closing tag
        HtmlTokenizer parser = new HtmlTokenizer(opfFileUri, null);
        this.manifestItems = new ArrayList();
        this.spineIds = new ArrayList();
        for (int tokenType = parser.advance(); 
             tokenType != 2;
             tokenType = parser.advance()) {

            // Each section loop consumes tokens up to its own closing tag or the end of input. The
            // checks after it in this pass then see that final token, which is never an opening
            // tag, so they are skipped.
            if (tokenType == 1 &&
                parser.readTag().getName().equals("metadata")) {

                for (tokenType = parser.advance();
                     tokenType != 2 &&
                     (tokenType != 4 || 
                      !parser.readTag().getName().equals("metadata"));
                     tokenType = parser.advance()) {
                        
                    if (tokenType == 1 &&
                        parser.readTag().getName().equals("dc:title")) {
                            
                        // Steps to the next token and keeps its text, trimmed, as the value; the
                        // other dc fields below are read the same way.
                        parser.advance();
                        title = parser.readText().trim();
                    }

                    if (tokenType == 1 &&
                        parser.readTag().getName().equals("dc:creator")) {
                            
                        parser.advance();
                        author = parser.readText().trim();
                    }

                    if (tokenType == 1 &&
                        parser.readTag().getName().equals("dc:identifier")) {
                            
                        parser.advance();
                        identifier = parser.readText().trim();
                    }

                    if (tokenType == 1 &&
                        parser.readTag().getName().equals("dc:language")) {
                            
                        parser.advance();
                        language = parser.readText().trim();
                    }

                    if (tokenType == 1 &&
                        parser.readTag().getName().equals("dc:description")) {
                            
                        parser.advance();
                        description = parser.readText().trim();
                    }

                    // An encoding attribute that is missing or names an unknown charset makes
                    // Charset.forName throw, and the catch falls back to UTF-8.
                    if (tokenType == 1 &&
                        parser.readTag().getName().equals("output")) {
                            
                        try {
                            charset = Charset.forName(parser.readTag().getAttribute("encoding"));
                        } catch (Exception ex) {
                            charset = Charset.forName("utf-8");
                        }
                    }

                    if (tokenType == 1 &&
                        parser.readTag().getName().equals("meta")) {

                        // For example, <meta name="cover" content="img1"/> sets coverId to img1.
                        String name = parser.readTag().getAttribute("name");
                        if (name != null && name.equals("cover")) {
                            coverId = parser.readTag().getAttribute("content");
                        }
                    }
                }
            }

            if (tokenType == 1 && 
                parser.readTag().getName().equals("manifest")) {

                for (tokenType = parser.advance();
                     tokenType != 2 && 
                     (tokenType != 4 || 
                      !parser.readTag().getName().equals("manifest"));
                     tokenType = parser.advance()) {
                
                    if (tokenType == 1 &&
                        parser.readTag().getName().equals(ITEM_TAG)) {
                        
                        ManifestItem item = new ManifestItem();
                        item.id = parser.readTag().getAttribute("id");
                        item.href = parser.readTag().getAttribute("href");
                        item.mediaType = parser.readTag().getAttribute("media-type");
                        // For example, archive /sd/b.epub with base 'OEBPS/' and href 'ch1.xhtml'
                        // gives 'zipfile:/sd/b.epub,OEBPS/ch1.xhtml'.
                        item.url = "zipfile:" + filePath + "," + basePath + item.href;
                        this.manifestItems.add(item);
                        // coverId is filled in the same pass, so the cover is found only when the
                        // metadata comes before the manifest.
                        if (item.id.equals(coverId)) {
                            cover = item;
                        }
                    } 
                }
            }
            
            if (tokenType == 1 &&
                parser.readTag().getName().equals(SPINE_TAG)) {
                
                for (tokenType = parser.advance();
                     tokenType != 2 &&
                     (tokenType != 4 || 
                      !parser.readTag().getName().equals(SPINE_TAG));
                     tokenType = parser.advance()) {
                
                    if (tokenType == 1 &&
                        parser.readTag().getName().equals(ITEMREF_TAG)) {
                        
                        // The idrefs are kept in document order, which sets the chapter order
                        // below.
                        this.spineIds.add(parser.readTag().getAttribute("idref"));
                    }
                }
            }
        }

        if (this.manifestItems.size() == 0 || this.spineIds.size() == 0) {
            throw new EpubException("No chapters specified in opf file.");
        }

        // For each spine idref, the first manifest item with that id is taken. An idref with no
        // such item is skipped, and a repeated idref adds the chapter again.
        this.chapters = new ArrayList();
        Iterator it2 = this.spineIds.iterator();
        while (it2.hasNext()) {
            String id = (String)it2.next();
            Iterator it3 = this.manifestItems.iterator();
            while (it3.hasNext()) {
                ManifestItem item = (ManifestItem)it3.next();
                if (item.id.equals(id)) {
                    setEntrySize(item, entryList);
                    totalSize += item.size;
                    
                    this.chapters.add(item);
                    break;
                }
            }
        }
    }

    /**
     * Both getters return the lists held by the book itself.
     */
    public final List getManifestItems() {
        return manifestItems;
    }

    public final List getChapters() {
        return chapters;
    }

    /**
     * Takes the first zip entry whose name contains the href. ZipEntry.getSize gives -1 when the
     * size is unknown, and an item with no matching entry keeps size 0.
     */
    private static void setEntrySize(ManifestItem item, List entryList) {
        Iterator it = entryList.iterator();
        while (it.hasNext()) {
            ZipEntry entry = (ZipEntry)it.next();
            if (entry.getName().indexOf(item.href) != -1) {
                item.size = (int)entry.getSize();
                break;
            }
        }
    }
}
