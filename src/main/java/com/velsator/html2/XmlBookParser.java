/*
 * Turns the body of an XML book into layout blocks by walking tokenizer events from the body start
 * tag to its end tag, building one paragraph or image block per text tag and caching recent blocks
 * in a ring of 25. blockAt, nextBlock and previousBlock all go through findSegment, which first
 * searches the cache and otherwise parses forward, reopening the tokenizer at the body when the
 * wanted offset is behind the read position. Inside the body every event is read through
 * advanceEvent, which keeps openTags and currentLink in step; currentStyle, margin choice and word
 * flushing all read that state. Notes come from a separate note reader, and each image block is
 * queued on the image loader as it is built.
 */
package com.velsator.html2;

import com.velsator.config.GraphicsUtils;
import com.velsator.html.HtmlTag;
import com.velsator.html.HtmlTokenizer;
import com.velsator.content.NoteReader;
import com.velsator.image.BinaryImageLoader;
import com.velsator.layout.FontFlags;
import com.velsator.layout.ImageBlock;
import com.velsator.layout.LayoutBlock;
import com.velsator.layout.Paragraph;
import com.velsator.layout.Span;
import com.velsator.model.BookFile;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class XmlBookParser extends BookProvider {

    /**
     * Start tags that each produce at most one block; other elements only add their names to
     * openTags, and text outside these tags is skipped.
     */
    private String[] textTags = {"p", "v", "title", "subtitle", "text-author", "image"};

    private static String bodyTag = "body";

    /**
     * Built anew at each "a" start tag; words flushed while "a" is in openTags carry it.
     */
    private Span currentLink;

    private Charset charset;

    private Charset utf8Charset = Charset.forName("utf-8");

    private String path;

    /**
     * Names of elements currently open, in start order; an end tag removes the last matching name,
     * so nested elements of the same name unwind innermost first.
     */
    private List openTags;

    private RingBuffer segments;

    /**
     * Set once parsing reaches the body end tag; with lastParsedEnd it lets a later miss at or
     * beyond that end return null without parsing again.
     */
    private boolean fullyParsed;

    private int lastParsedEnd;

    /**
     * First block built since the first open; open() does not reset it, so previousBlock can
     * recognise the first block after any reopen.
     */
    private LayoutBlock firstSegment;

    private NoteReader noteReader;

    private BinaryImageLoader document;

    private HtmlTokenizer xmlReader;

    public XmlBookParser(String path, Charset charset) throws IOException {
        this.path = path;
        this.document = new BinaryImageLoader(path);
        this.noteReader = new NoteReader(path, charset);

        // With no charset given, the file is opened once only to detect its charset; the note
        // reader gets the argument unchanged, null included.
        if (null == charset) {
            this.charset = new BookFile(path).open((Charset) null).getCharset();
        } else {
            this.charset = charset;
        }
    }


    @Override
    public final LayoutBlock blockAt(int offset) throws IOException {
        return findSegment(offset, -1);
    }

    @Override
    public final LayoutBlock nextBlock(LayoutBlock currentPage) throws IOException {
        return findSegment(currentPage.endOffset + 1, 1);
    }

    /**
     * Each flag is set when an element of that name is anywhere in openTags, so the depth of
     * nesting does not matter.
     */
    @Override
    protected final FontFlags currentStyle() {
        FontFlags style = new FontFlags();
        if (openTags.contains("strong")) {
            style.bold = true;
        }
        if (openTags.contains("emphasis")) {
            style.italic = true;
        }
        if (openTags.contains("strikethrough")) {
            style.strike = true;
        }
        if (openTags.contains("sub")) {
            style.subscript = true;
        }
        if (openTags.contains("sup")) {
            style.superscript = true;
        }
        if (openTags.contains("a")) {
            style.link = true;
        }
        return internStyle(style);
    }

    /**
     * Any exception from the note reader is printed and turns into a null note.
     */
    @Override
    public final String getNote(String ref) {
        String result = null;
        try {
            result = noteReader.getNote(ref);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * xmlReader is only created by open(), so a block must have been requested before the length
     * is asked for.
     */
    @Override
    public final int totalLength() {
        return xmlReader.getTotalLength();
    }

    @Override
    public final LayoutBlock previousBlock(LayoutBlock currentPage) throws IOException {
        // The first block has no predecessor; any other lookup starts one offset before the
        // current block.
        if (currentPage.sameAs(firstSegment)) {
            return null;
        }
        return findSegment(currentPage.startOffset - 1, 2);
    }

    // dir: -1 = block at the offset, 1 = next block, 2 = previous block
    private LayoutBlock findSegment(int startIndex,
                                             int dir) throws IOException {
        // The first lookup opens the tokenizer, which also moves it past the body start tag.
        if (xmlReader == null) {
            open();
        }
        // An offset of -1 means wherever the tokenizer stands, which is just after the body start
        // tag on a fresh open.
        if (-1 == startIndex) {
            startIndex = this.xmlReader.getPosition();
        }
        LayoutBlock result = null;
        // A previous-block lookup takes the first cached block, in list order, starting at or
        // before the offset; a next-block lookup scans from the other end for one starting at or
        // after it; a plain lookup always parses.
        if (dir == 2) {
            List lst = segments.toList();
            for (int i = 0; i < lst.size(); i++) {
                LayoutBlock lay = (LayoutBlock) lst.get(i);
                if (lay.startOffset <= startIndex) {
                    result = lay;
                    break;
                }
            }
        } else if (dir == 1) {
            List lst = segments.toList();
            for (int i = lst.size() - 1; i >= 0; i--) {
                LayoutBlock lay = (LayoutBlock) lst.get(i);
                if (lay.startOffset >= startIndex) {
                    result = lay;
                    break;
                }
            }
        }
        if (result == null) {
            int curIndex = xmlReader.getPosition();
            if (fullyParsed && startIndex >= lastParsedEnd) {
                return null;
            }
            // The tokenizer only reads forward, so an earlier offset reopens at the body, which
            // also empties the cache and openTags.
            if (startIndex < curIndex) {
                open();
            }
            int target;
            // With an empty cache, blocks are built from one chunk before the offset so the blocks
            // just before it are cached too; if chunkSize returned 2000, offset 5000 gives target
            // 3000 and offset 1000 gives 0.
            if (!segments.hasItems()) {
                int begin = startIndex - ChunkSizes.chunkSize();
                target = begin < 0 ? 0 : begin;
            } else {
                target = startIndex;
            }
            // The last block built in this pass, returned to a previous-block lookup once the
            // offset has been passed.
            LayoutBlock prev = null;

            // event codes: 1 = start tag, 2 = end of document, 4 = end tag, 5 = text
            while (true) {
                int tp = advanceEvent();
                // Reaching the end of the document returns null without marking the book as fully
                // parsed; only the body end tag does that.
                if (tp == 2) {
                    return null;
                }
                if (tp == 4 && bodyTag.equals(xmlReader.readTag().getName())) {
                    break;
                }
                if (tp == 1) {
                    String tagName = xmlReader.readTag().getName();
                    // check if tag is text tag or not
                    for (int i = 0; i < textTags.length; i++) {
                        if (textTags[i].equals(tagName)) {
                            // Text tags before the target are skipped once the first block is
                            // known, but the first block is always built so previousBlock can
                            // detect it.
                            if (xmlReader.getPosition() < target && firstSegment != null) {
                                break;
                            }
                            LayoutBlock lb = null;
                            if (tagName.equals("image")) {
                                // The first attribute key containing "href" supplies the image
                                // path, so prefixed keys match too; an image without one produces
                                // no block.
                                HtmlTag tag = xmlReader.readTag();
                                Iterator iterator = tag.getAttributes().keySet().iterator();
                                String pathStr = "";
                                while (iterator.hasNext()) {
                                    String attr = (String) iterator.next();
                                    if (attr.toString().indexOf("href") != -1) {
                                        pathStr = tag.getAttribute(attr.toString());
                                        break;
                                    }
                                }
                                if (!"".equals(pathStr)) {
                                    ImageBlock image = new ImageBlock();
                                    image.imageRef = pathStr;
                                    // The image block spans from the end of its tag to the
                                    // tokenizer position after it.
                                    image.startOffset = tag.endPosition;
                                    image.endOffset = xmlReader.getPosition();
                                    document.enqueue(image);
                                    lb = image;
                                }
                            } else {
                                String tTag = xmlReader.readTag().getName();
                                Paragraph paragraph = new Paragraph();
                                // The element itself is already in openTags, so a title or
                                // subtitle gets kind 2; otherwise name-author or poem gives 4,
                                // then cite, annotation or epigraph gives 3, else 1.
                                int marg = 1;
                                if (openTags.contains("title") || openTags.contains("subtitle")) {
                                    marg = 2;
                                } else if (openTags.contains("name-author") || openTags.contains("poem")) {
                                    marg = 4;
                                } else if (openTags.contains("cite") || openTags.contains("annotation") || openTags.contains("epigraph")) {
                                    marg = 3;
                                }
                                paragraph.setStyleKind(marg);
                                // Moves past the start tag so the paragraph begins at the first
                                // position inside it.
                                tp = this.advanceEvent();
                                ArrayList l1 = new ArrayList();
                                paragraph.startOffset = xmlReader.getPosition();
                                int baseOffset = xmlReader.getPosition();
                                boolean inBlock = false;
                                while (true) {
                                    // The end of the document closes the paragraph with the words
                                    // gathered so far.
                                    if (tp == 2) {
                                        paragraph.endOffset = xmlReader.getPosition();
                                        paragraph.setWords(l1);
                                        lb = paragraph;
                                        break;
                                    }
                                    if (tp == 4 && xmlReader.readTag().getName().equals(tTag)) {
                                        // An element with no words yields no block and does not
                                        // become firstSegment.
                                        if (l1.size() == 0) {
                                            break;
                                        }
                                        paragraph.endOffset = xmlReader.getPosition();
                                        paragraph.setWords(l1);
                                        lb = paragraph;
                                        break;
                                    }
                                    if (tp == 5) {
                                        int startOffset = xmlReader.getPosition();
                                        // Word offsets count from the start of this text, which
                                        // follows any inline tag such as a note link.
                                        baseOffset = startOffset;
                                        String txt = xmlReader.readText();
                                        // leading whitespace-only text is skipped
                                        if (txt != null && !"".equals(txt.trim()) || inBlock) {
                                            if (txt.trim().length() > 0) {
                                                int len = 0;
                                                int sz = txt.length();
                                                StringBuffer buf = new StringBuffer();
                                                // len counts bytes, as UTF-8 length per char or one
                                                // per char; for "ab cd" at position 100 in UTF-8,
                                                // the space flushes "ab" with start 100 and length
                                                // argument 100+3-100-1=2, the next word starts at
                                                // 103, and the final flush gives "cd" start 103 and
                                                // 100+5-103=2. Tabs and carriage returns stay inside
                                                // words.
                                                for (int i1 = 0; i1 < sz; i1++) {
                                                    char ch = txt.charAt(i1);
                                                    if (charset.equals(utf8Charset)) {
                                                        len += GraphicsUtils.utf8Length(ch);
                                                    } else {
                                                        len += 1;
                                                    }
                                                    if (ch == 32 || ch == 10) {
                                                        buf = flushText(l1, buf, startOffset,
                                                                baseOffset + len - startOffset - 1,
                                                                openTags.contains("a") ? currentLink : null);
                                                        startOffset = baseOffset + len;
                                                    } else {
                                                        buf.append(ch);
                                                    }
                                                }
                                                flushText(l1, buf, startOffset, baseOffset + len - startOffset,
                                                        openTags.contains("a") ? currentLink : null);
                                            }
                                            inBlock = true;
                                        }
                                    }
                                    tp = this.advanceEvent();
                                }
                            }
                            // The first block is recorded even when it lies before the target; it
                            // is then left out of the cache and scanning continues.
                            if (firstSegment == null) {
                                firstSegment = lb;
                                if (xmlReader.getPosition() < target) {
                                    break;
                                }
                            }
                            if (lb != null) {
                                segments.push(lb);
                                // Once the tokenizer has passed the offset, next and plain lookups
                                // get this block, while a previous lookup gets the one built
                                // before it, null if this is the first of the pass.
                                if (xmlReader.getPosition() > startIndex && (dir == 1 || dir == -1)) {
                                    return lb;
                                }
                                if (xmlReader.getPosition() > startIndex && (dir == 2)) {
                                    return prev;
                                }
                                prev = lb;
                            }
                            // Stops the text-tag scan after the first name that matched.
                            break;
                        }
                    }
                }
            }
            // Reached only at the body end tag; the peeked block's end marks where later misses
            // stop.
            lastParsedEnd = ((LayoutBlock) segments.peek()).endOffset;
            fullyParsed = true;
        }
        return result;
    }

    /**
     * The old tokenizer is reset before a new one replaces it; firstSegment and lastParsedEnd
     * survive the reopen.
     */
    private void open() throws IOException {
        if (xmlReader != null) {
            xmlReader.reset();
        }
        openTags = new ArrayList();
        segments = new RingBuffer(25);
        xmlReader = new HtmlTokenizer(path, charset);
        skipToBody();
        fullyParsed = false;
    }

    /**
     * Reads events directly rather than through advanceEvent, so neither body nor anything before
     * it enters openTags; it stops after the body start tag or at the end of the document.
     */
    private void skipToBody() throws IOException {
        int tp = xmlReader.advance();
        while (tp != 2
                && (tp != 1 || !bodyTag.equals(xmlReader.readTag().getName()))) {
            tp = xmlReader.advance();
        }
    }

    /**
     * Start tags whose open flag is set are pushed onto openTags; for "a", a new link takes its
     * text from an href-containing attribute and gets scale 2 when a type-containing attribute is
     * not "note" in any letter case.
     */
    private int advanceEvent() throws IOException {
        int currentTag = xmlReader.advance();

        if (currentTag == 1) {
            String tagName = xmlReader.readTag().getName();
            if (xmlReader.readTag().open) {
                openTags.add(tagName);
            }

            if ("a".equals(tagName)) {
                currentLink = new Span();
                Object[] arr = xmlReader.readTag().getAttributes().keySet().toArray();
                for (int j = 0; j < arr.length; j++) {
                    String attr = (String) arr[j];
                    if (attr.indexOf("href") != -1) {
                        currentLink.text = xmlReader.readTag().getAttribute(attr);
                    } else if (attr.indexOf("type") != -1
                            && !"note".equals(xmlReader.readTag().getAttribute(attr).toLowerCase())) {
                        currentLink.scale = 2;
                    }
                }
                return currentTag;
            }
        }
        // Events other than end tags pass through unchanged; an end tag removes its name searching
        // from the most recent, and a name not found leaves openTags as is.
        if (currentTag != 4 || openTags.size() <= 0) {
            return currentTag;
        }
        for (int i = openTags.size() - 1; i >= 0; --i) {
            if (((String) openTags.get(i)).equals(xmlReader.readTag().getName())) {
                openTags.remove(i);
                break;
            }
        }
        return currentTag;
    }

    /**
     * The tokenizer is reset but kept, while the image loader is stopped and dropped.
     */
    @Override
    public final void close() {
        if (xmlReader != null) {
            xmlReader.reset();
        }
        document.stop();
        document = null;
    }
}
