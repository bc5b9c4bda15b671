/*
 * Lays out an EPUB's chapters as paragraphs and image blocks addressed by book-wide offsets, where
 * a chapter's offset is the sum of the sizes of the chapters before it. Block lookups all go
 * through findPage, which first searches the recent blocks kept in history. Otherwise it reopens
 * the chapter holding the offset through openChapter and parses forward with nextEvent. nextEvent
 * keeps the list of open tags and the current link, which currentStyle and flushText read. The
 * tokenizer, chapter offset and open-tag list are shared state, so parsing continues from where
 * the last call stopped unless a request lies behind it.
 */
package com.velsator.html2;

import com.velsator.config.GraphicsUtils;
import com.velsator.html.HtmlTag;
import com.velsator.html.HtmlTokenizer;
import com.velsator.content.BookTextReader;
import com.velsator.epub.Book;
import com.velsator.epub.EpubException;
import com.velsator.epub.ManifestItem;
import com.velsator.image.ZipImageLoader;
import com.velsator.layout.FontFlags;
import com.velsator.layout.ImageBlock;
import com.velsator.layout.LayoutBlock;
import com.velsator.layout.Paragraph;
import com.velsator.layout.Span;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class HtmlBookProvider extends BookProvider {

    /**
     * Start tags whose names appear here begin a block; other tags only change style or are passed
     * over.
     */
    private String[] blockTags = {"p", "i", "h1", "h2", "h3", "h4", "h5", "a", "div", "img"};
    private static String BODY_TAG = "body";


    /**
     * Opens the book at path and sets up its image loader and note decoder; a null encoding falls
     * back to the charset the book reports.
     */
    public HtmlBookProvider(String path, Charset encoding) throws EpubException, IOException {
        this.path = path;
        history = new RingBuffer(25);
        book = new Book(path);
        imageLoader = new ZipImageLoader(book);
        textDecoder = new BookTextReader(book);
        if (encoding == null) this.charset = book.charset;
        else this.charset = encoding;
    }


    // tokenizer events: 1 - start tag, 2 - end of document, 4 - end tag, 5 - text
    private LayoutBlock findPage(int start, int direction) {
        // Finds the block for offset start. Directions -1 and 1 want the first block ending past
        // start; direction 2 wants the block stored just before that one. Returns null past the
        // end of the book or on any exception.
        LayoutBlock page = null;
        try {
            // -1 is treated as the start of the book.
            if (-1 == start) start = 0;
            if (history != null && history.toList().size() != 0) {
                // Direction 2 scans history newest first and takes the first block starting at or
                // before start.
                if (direction == 2) {
                    for (Object aTmp : history.toList()) {
                        page = (LayoutBlock) aTmp;
                        if (page.startOffset <= start) break;
                        page = null;
                    }
                } else if (direction == 1) {
                    // Direction 1 scans the list from its oldest end for a block starting at or
                    // after start. Direction -1 (blockAt) never uses the cache.
                    List tmp = history.toList();
                    for (int i = tmp.size() - 1; i >= 0; i--) {
                        page = (LayoutBlock) tmp.get(i);
                        if (page.startOffset >= start) break;
                        page = null;
                    }
                } else page = null;

            } else page = null;
            if (page == null) {
                if (insideAnchor && start >= anchorEnd) return null;
                tokenizer = openChapter(start);
                if (tokenizer == null) return null;
                page = null;
                // Block tags before chunkOffset are passed over without building a block, so at
                // most about one chunk before start is rebuilt. For start 100000 at the default
                // size, blocks from 40000 on are built; for start 1000 the clamp to 0 builds
                // everything.
                int chunkOffset = start - ChunkSizes.chunkSize();
                if (chunkOffset < 0) chunkOffset = 0;
                while (true) {
                    LayoutBlock block = null;
                    LayoutBlock inlineImage = null;
                    int nextEvent = nextEvent();
                    if (nextEvent == 1) {
                        String tagName = tokenizer.readTag().getName();
                        for (int i = 0; i < blockTags.length; i++)
                            if (blockTags[i].equals(tagName)) {
                                int currPos = (tokenizer.getPosition() + chapterOffset);
                                // While firstPage is still null, every block tag is built, even
                                // before chunkOffset.
                                if (currPos >= chunkOffset || firstPage == null) {
                                    if (!tagName.equals("img")) {
                                        // Name of the tag that opened the block; its matching end
                                        // tag closes the paragraph.
                                        String end = tokenizer.readTag().getName();
                                        Paragraph paragraph = new Paragraph();
                                        // Text inside an open title tag gets style kind 2, and all
                                        // other text gets kind 1.
                                        paragraph.setStyleKind(openTags.contains("title") ? 2 : 1);
                                        int event = nextEvent();
                                        List words = new ArrayList();
                                        int paragraphStart = chapterOffset + tokenizer.getPosition();
                                        paragraph.startOffset = paragraphStart;
                                        boolean needSave = false;
                                        HTML:
                                        while (true) {
                                            if (event == 2) {
                                                paragraph.endOffset = (chapterOffset + tokenizer.getPosition());
                                                paragraph.setWords(words);
                                                block = paragraph;
                                                break HTML; // end of document
                                            }
                                            // Any img start tag inside the block stops the
                                            // paragraph.
                                            if (event == 1 && "img".equals(tokenizer.readTag().getName())) {
                                                block = createImageBlock(tokenizer.readTag());
                                                // Words before an inline image end their own
                                                // paragraph, and the image follows it in history.
                                                if (words.size() != 0) {
                                                    inlineImage = block;
                                                    // The paragraph ends one before the image's start,
                                                    // or at the tokenizer position when the img had no
                                                    // src.
                                                    paragraph.endOffset = block != null ? block.startOffset - 1 : chapterOffset + tokenizer.getPosition();
                                                    paragraph.setWords(words);
                                                    block = paragraph;
                                                }
                                                break HTML; // <img>
                                            }
                                            if (event == 4 && tokenizer.readTag().getName().equals(end)
                                                    || event == 1 && tokenizer.readTag().getName().equals("br")) {
                                                // A closer reached with no words yet gives no block,
                                                // so consecutive br tags add nothing.
                                                if (words.size() == 0) {
                                                    block = null;
                                                    break HTML; // <br><br>
                                                }
                                                paragraph.endOffset = (chapterOffset + tokenizer.getPosition());
                                                paragraph.setWords(words);
                                                block = paragraph;
                                                break HTML; // </p> || </i> || </a> || <br> || etc
                                            }
                                            if (event == 5) {
                                                int currentPos = chapterOffset + tokenizer.getPosition();
                                                int textStart = currentPos;
                                                String text = null;
                                                text = tokenizer.readText();
                                                if (text != null && !"".equals(text.trim()) || needSave) {
                                                    if (text.trim().length() > 0) {
                                                        StringBuffer buf = new StringBuffer();
                                                        int pos = 0;
                                                        // Splits the text into words at spaces and newlines
                                                        // and drops tabs. pos grows by
                                                        // GraphicsUtils.utf8Length of each char when the
                                                        // charset is UTF-8, and by 1 otherwise. For "ab cd"
                                                        // at textStart 10 with one unit per char, "ab" gets
                                                        // offset 10 and length (10+3-1)-10 = 2, then
                                                        // currentPos becomes 13.
                                                        for (int j = 0; j < text.length(); j++) {
                                                            char c = text.charAt(j);
                                                            if (charset.equals(utf8Charset))
                                                                pos += GraphicsUtils.utf8Length(c);
                                                            else pos++;
                                                            if (c == ' ' || c == '\n') {
                                                                // The separator is left out of the word's length;
                                                                // words inside an open a tag carry the current link
                                                                // span.
                                                                buf = flushText(words, buf, currentPos, (textStart + pos - 1) - currentPos, openTags.contains("a") ? link : null);
                                                                currentPos = textStart + pos;
                                                            } else if (c != '\t') buf.append(c);
                                                        }
                                                        // Flushes the last word, which has no trailing
                                                        // separator, so its length runs to textStart + pos;
                                                        // in the "ab cd" example, "cd" gets offset 13 and
                                                        // length 2.
                                                        flushText(words, buf, currentPos, (textStart + pos) - currentPos, openTags.contains("a") ? link : null);
                                                    }
                                                    needSave = true;
                                                }
                                            }
                                            event = nextEvent();
                                        }
                                    } else {
                                        block = createImageBlock(tokenizer.readTag());
                                    }
                                    // In the first chapter, the first block built while firstPage
                                    // is null becomes firstPage. Any block built that way that
                                    // ends before chunkOffset is then dropped instead of stored.
                                    if (firstPage == null) {
                                        if (chapterOffset == 0) firstPage = block;
                                        if (tokenizer.getPosition() + chapterOffset < chunkOffset) break;
                                    }
                                    if (block != null) {
                                        // Each built block enters history, and an inline image
                                        // follows the paragraph it ended, so later lookups nearby
                                        // can skip parsing.
                                        history.push(block);
                                        if (inlineImage != null) history.push(inlineImage);
                                        // Blocks are stored until one ends past start. Forward
                                        // lookups return that block, while direction 2 returns
                                        // page, the block stored just before it, or null if there
                                        // was none.
                                        if (tokenizer.getPosition() + chapterOffset > start && (direction == 1 || direction == -1)) {
                                            return block;
                                        } else if (tokenizer.getPosition() + chapterOffset > start && direction == 2) return page;
                                        page = block;
                                    }
                                    break;
                                }
                            }
                    } else if (nextEvent == 2 || nextEvent == 4 && BODY_TAG.equals(tokenizer.readTag().getName())) {
                        if (nextEvent == 4) {
                            // end of the body: remember where the text stops
                            if (history.peek() != null) anchorEnd = ((LayoutBlock) history.peek()).endOffset;
                            else anchorEnd = tokenizer.getPosition();
                            // With insideAnchor set, a later findPage returns null for starts at
                            // or past anchorEnd. This lasts until openChapter creates a fresh
                            // tokenizer, which clears the flag.
                            insideAnchor = true;
                        }
                        tokenizer = openChapter(spineItem.size + chapterOffset + 1);
                        // No chapter after this one means the end of the book.
                        if (tokenizer == null) {
                            return null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while parsing is printed, and the lookup yields null.
            e.printStackTrace();
            page = null;
        }
        return page;
    }

    /**
     * Builds an image block only for a non-empty src, spanning from the end of the img tag to the
     * tokenizer position in book offsets, and queues it with the image loader. Returns null
     * otherwise.
     */
    private LayoutBlock createImageBlock(HtmlTag tagAttr) {
        String src = tagAttr.getAttribute("src");
        ImageBlock block = null;
        if (src != null && !"".equals(src)) {
            block = new ImageBlock();
            block.imageRef = src;
            block.startOffset = (tagAttr.endPosition + chapterOffset);
            block.endOffset = (tokenizer.getPosition() + chapterOffset);
            imageLoader.enqueue(block);
        }
        return block;
    }

    /**
     * Points the tokenizer at the chapter for position and returns it, or returns null when the
     * offset lies past every chapter. When position is behind the current parse point, the chapter
     * is chosen for one chunk earlier, so the blocks before position can be rebuilt. With the
     * tokenizer at 90000 and position 80000, the chapter holding 20000 is opened.
     */
    private HtmlTokenizer openChapter(int position) throws IOException {
        int chunkOffset = position;
        if (tokenizer != null && position < tokenizer.getPosition() + chapterOffset) {
            chunkOffset = position - ChunkSizes.chunkSize();
            if (chunkOffset < 0) chunkOffset = 0;
        }
        ManifestItem spItem = null;
        int offset = 0;
        Iterator it = book.getChapters().iterator();
        FIND:
        while (it.hasNext()) {
            ManifestItem chapt = (ManifestItem) it.next();
            // Chapter ranges include both ends, so an offset equal to a chapter's end picks that
            // chapter rather than the next one.
            if (chunkOffset < offset || chunkOffset > offset + chapt.size) {
                offset += chapt.size;
            } else {
                spItem = chapt;
                chapterOffset = offset;
                break FIND;
            }
        }
        if (spItem == null) return null;
        // The tokenizer is reopened on a change of chapter or when position lies behind its
        // current point; otherwise parsing resumes where it stopped.
        if (spineItem == null || tokenizer == null || !spineItem.id.equals(spItem.id) || position < (tokenizer.getPosition() + chapterOffset)) {
            spineItem = spItem;
            if (tokenizer != null) {
                tokenizer.reset();
            }
            tokenizer = null;
        }
        if (tokenizer == null) {
            // A fresh tokenizer starts with no open tags and a cleared body-end marker, then skips
            // past the head.
            insideAnchor = false;
            openTags = new ArrayList();
            tokenizer = new HtmlTokenizer(spineItem.url, charset);
            skipToBody();
        }
        return tokenizer;
    }


    /**
     * Advances until the body start tag or the end of the document, so content before the body
     * never becomes a block.
     */
    private void skipToBody() throws IOException {
        PARSE:
        while (true) {
            int event = tokenizer.advance();
            if (event == 2) break PARSE;
            if (event == 1) {
                String name = tokenizer.readTag().getName();
                if (BODY_TAG.equals(name)) {
                    break PARSE;
                }
            }
        }
    }


    // Advances the tokenizer, keeping track of the open tags and the current link.
    private int nextEvent() throws IOException {
        int event = tokenizer.advance();
        if (event == 1) {
            String uri = tokenizer.readTag().getName();
            // Only open tags whose names don't begin with ! are tracked.
            if (tokenizer.readTag().open && !tokenizer.readTag().getName().startsWith("!")) {
                openTags.add(uri);
            }
            if ("a".equals(uri)) {
                // Each a tag replaces the link with a new span. Its text is the value of the first
                // attribute, in map order, whose name contains href; without one, no text is
                // assigned.
                link = new Span();
                for (Iterator it = tokenizer.readTag().getAttributes().keySet().iterator(); it.hasNext();) {
                    String name = (String) it.next();
                    if (name.indexOf("href") != -1) {
                        link.text =tokenizer.readTag().getAttribute(name);
                        break;
                    }
                }
            }
        } else if (event == 4 && openTags.size() > 0) {
            // An end tag removes the most recent matching open tag, so nested tags of one name
            // unwind innermost first; an end tag with no match changes nothing.
            for (int i = openTags.size() - 1; i >= 0; i--) {
                if (((String) openTags.get(i)).equals(tokenizer.readTag().getName())) {
                    openTags.remove(i);
                    break;
                }
            }
        }
        return event;
    }

    @Override
    public final LayoutBlock blockAt(int start) {
        // Direction -1 skips history and parses from the chapter holding start.
        return findPage(start, -1);
    }

    @Override
    public final LayoutBlock nextBlock(LayoutBlock page) {
        // The next block is the one ending past the offset just after this block's end.
        return findPage(page.endOffset + 1, 1);
    }

    @Override
    protected final FontFlags currentStyle() {
        // Style flags come from the open tags and are interned, so equal styles share one
        // FontFlags instance.
        FontFlags style = new FontFlags();
        if (openTags.contains("b")) {
            style.bold = true;
        }
        if (openTags.contains("i")) {
            style.italic = true;
        }
        if (openTags.contains("strike")) {
            style.strike = true;
        }
        if (openTags.contains("u")) {
            style.underline = true;
        }
        if (openTags.contains("a")) {
            style.link = true;
        }
        return internStyle(style);
    }

    @Override
    public final String getNote(String encoded) {
        String decoded = null;
        try {
            // Decodes the note through the book's text reader; any exception is printed and gives
            // null.
            decoded = textDecoder.getText(encoded);
        } catch (Exception e) {
            e.printStackTrace();
            decoded = null;
        }
        return decoded;
    }

    @Override
    public final LayoutBlock previousBlock(final LayoutBlock page) {
        // Nothing comes before the first block of the book.
        if (firstPage != null && page.sameAs(firstPage)) return null;
        // Asks for the block ending past the offset just before this block's start, and takes the
        // block stored before it.
        final LayoutBlock previous = findPage(page.startOffset - 1, 2);
        return previous;
    }

    @Override
    public final void close() {
        if (tokenizer != null) tokenizer.reset();
        imageLoader.stop();
        imageLoader = null;
    }

    @Override
    public final int totalLength() {
        // The sum of chapter sizes is computed once and cached. -1 means not yet computed, and it
        // stays -1 when there is no book.
        if (cachedTotal < 0 && book != null) {
            cachedTotal = 0;
            for (Iterator it = book.getChapters().iterator(); it.hasNext();) {
                cachedTotal += ((ManifestItem) it.next()).size;
            }
        }
        return cachedTotal;
    }


    /*------------------------------------------------------    FIELDS   ----------------------------------------*/

    private List openTags;
    /**
     * Chapter being parsed; openChapter compares its id to decide whether the tokenizer can be
     * reused.
     */
    private ManifestItem spineItem;
    /**
     * The 25 most recent blocks, read newest first, searched before any re-parse.
     */
    private RingBuffer history;
    /**
     * First block of the book, which previousBlock uses to stop going back.
     */
    private LayoutBlock firstPage;
    private Span link;
    private BookTextReader textDecoder;
    private int cachedTotal = -1;
    private boolean insideAnchor;
    /**
     * End of the text, set at the closing body tag: the end offset of the last stored block, or
     * else the tokenizer position.
     */
    private int anchorEnd;
    private Book book;
    private HtmlTokenizer tokenizer;
    private ZipImageLoader imageLoader;
    private String path;
    /**
     * Book-wide offset where the current chapter starts; adding it to tokenizer positions gives
     * book offsets.
     */
    private int chapterOffset;
    private Charset utf8Charset = Charset.forName("utf-8");
    private Charset charset;
}
