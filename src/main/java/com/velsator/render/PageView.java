/*
 * Lays out a book as a page of text blocks and turns pages in three modes: vertical scrolling (1),
 * horizontal slide (2) and page curl (3). The blocks form a chain walked with getNextNode and
 * getPrevNode, each placed by its top value. currentNode is the first block on the page and
 * visibleNode the last one drawn. Touch, key and search calls move these anchors through
 * shiftForward, shiftBackward, scrollBy or seekTo, then draw into an offscreen page bitmap that is
 * pushed to the adapter; slides and curls draw the target page into a side bitmap. For library
 * books the reading position is saved through AnnotationManager after drags, key presses and the
 * first layout.
 */
package com.velsator.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.KeyEvent;

import com.velsator.config.GraphicsUtils;
import com.velsator.model.BookFile;
import com.velsator.database.entities.Bookmark;
import com.velsator.database.entities.Book;
import com.velsator.database.entities.PageIndex;
import com.velsator.html2.HtmlBookProvider;
import com.velsator.html2.PlainTextParser;
import com.velsator.html2.XmlBookParser;
import com.velsator.epub.EpubException;
import com.velsator.layout.LayoutBlock;
import com.velsator.layout.Line;
import com.velsator.layout.Paragraph;
import com.velsator.layout.TextLine;
import com.velsator.layout.TextWord;
import com.velsator.library.AnnotationManager;
import com.velsator.library.CurrentBookHolder;
import com.velsator.library.SettingsHolder;
import com.velsator.reader.ReaderView;
import com.velsator.radialmenu.PageCurlEffect;
import com.velsator.radialmenu.SearchBar;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Page state lives in currentNode and visibleNode, whose top values change as the page moves,
 * while pageBitmap holds the last full drawing. During a slide or curl, currentNode already points
 * at the target page while pageBitmap still shows the old one, until render or the animation
 * replaces it.
 */
final public class PageView extends PageRenderer {

    /**
     * Holds a curl only while a finger drives it in mode 3; its null state tells onScroll to start
     * a new curl. Key and tap curls set and clear it within one call.
     */
    private PageCurlEffect flipAnimation;

    /**
     * Chooses a parser by book format and registers the book as current. The start point is the
     * given bookmark, or else the last read position; with neither, startPosition keeps its
     * default of 0.
     */
    public PageView(com.velsator.reader.PageView adapter, Book book, Bookmark locus)
            throws EpubException, IOException, IllegalAccessException,
            InstantiationException {
        CurrentBookHolder.setCurrent(book);
        this.idle = false;
        if (book.isFb2())
            host = new XmlBookParser(book.sourcePath, book.getEncoding());
        else if (book.isEpub())
            host = new HtmlBookProvider(book.sourcePath, book.getEncoding());
        else
            host = new PlainTextParser(book.sourcePath, book.getEncoding());

        if (locus == null)
            locus = AnnotationManager.INSTANCE.getLastReadPosition(book);
        if (null != locus)
            startPosition = locus.position;

        this.adapter = adapter;
        this.book = book;
        loadMode();

    }

    /**
     * view a standalone fb2, epub or plain text file
     * @param adapter
     * @param file
     * @throws EpubException
     * @throws IOException
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public PageView(com.velsator.reader.PageView adapter, BookFile file
    ) throws EpubException, IOException, IllegalAccessException,
            InstantiationException {
        // A standalone file has no Book, so book stays null: saveProgress then does nothing and
        // toFraction measures against host.totalLength(). Only plain text takes an encoding, from
        // the settings.
        if (file.isFb2())
            host = new XmlBookParser(file.getPath(), null);
        else if (file.isEpub())
            host = new HtmlBookProvider(file.getPath(), null);
        else
            host = new PlainTextParser(file.getPath(), SettingsHolder.INSTANCE.getSettings().fileEncoding);

        this.adapter = adapter;
        loadMode();
    }

    /**
     * The animRunning guard keeps a second ScrollTask thread from starting while one runs;
     * onAnimationEnd clears it.
     */
    private void startAnimation() {
        if (animRunning) {
            return;
        }
        animRunning = true;
        animStarted = true;
        ScrollTask task = new ScrollTask(this);

        new Thread(task).start();
    }

    /**
     * Clears animStarted on the given view; setTouchPosition also clears it when a new touch
     * begins.
     */
    static void finishAnimation(PageView owner) {
        owner.animStarted = false;
    }

    /**
     * Clears animRunning so that the next startAnimation can start a new task.
     */
    static void onAnimationEnd(PageView owner) {
        owner.animRunning = false;
    }

    /**
     * First block on the page; its top may be negative when it begins above the page edge.
     */
    private com.velsator.layout.LayoutBlock currentNode;
    /**
     * Last block drawn on the page, set by drawPage and scrollBy; page-ahead and search-ahead
     * logic start from it.
     */
    private com.velsator.layout.LayoutBlock visibleNode;

    private Canvas sideCanvas;
    private Canvas pageCanvas;

    private Bitmap pageBitmap;
    private Bitmap sideBitmap;

    private int touchX;
    private int touchY;
    /**
     * horizontal drag offset
     */
    private int dragOffset;
    /**
     * Width in pixels of the background strip painted between the two pages during a slide.
     */
    private int gapWidth = 20;
    /**
     * Records which shift the current mode-2 drag has applied, so a change of drag direction can
     * take it back; finishDrag resets both.
     */
    private boolean draggedLeft = false;
    private boolean draggedRight = false;

    /**
     * Package-visible so code in this package that is given this view, such as ScrollTask, can
     * reach the steps; setAnimSteps points animIndex at the last entry.
     */
    int[] animSteps;
    int animIndex = 0;

    boolean animRunning = false;
    boolean animStarted = false;

    /**
     * Pulls the page so that no gap larger than a third of the height stays at either edge.
     * Example with height 900: currentNode.top 400 lies past 300, so it animates by -100.
     * Otherwise, when visibleNode ends at 500, above 600, it animates by +100.
     */
    final void snapToNearest() throws IllegalAccessException, InstantiationException {

        if (currentNode.top > getHeight() / 3) {
            setAnimSteps(GraphicsUtils.splitSteps((currentNode.top - getHeight() / 3)
                    * (-1)));
        } else if (visibleNode.top + visibleNode.getHeight() < getHeight()
                - getHeight() / 3) {
            setAnimSteps(GraphicsUtils.splitSteps(getHeight() - getHeight() / 3
                    - (visibleNode.top + visibleNode.getHeight())));
        }
    }

    /**
     * Advances with shiftBackward, then shows the result as a slide in mode 2 or a curl otherwise.
     * When shiftBackward finds no further block it sets atFirstPage, and nothing is animated.
     */
    private void showPrevPage() throws IOException, IllegalAccessException, InstantiationException {
        shiftBackward();

        // At the last page there is no page to slide in, as there is none to curl to.
        if (mode == 2 && !atFirstPage) {
            animateDrag(-1);
        } else if (!atFirstPage) {
            // The target page is drawn into the side bitmap first, because the curl reveals
            // sideBitmap under a snapshot of pageBitmap.
            drawPageTo(sideCanvas);
            flipAnimation = new PageCurlEffect(pageCanvas,
                    2, Bitmap.createBitmap(pageBitmap),
                    sideBitmap, getProfile().backgroundColor);
            flipAnimation.animateToBottomRight(new ReloadCallback(this));
            flipAnimation = null;
        }

    }

    /**
     * The counterpart of showPrevPage: it steps with shiftForward and stops at atLastPage.
     */
    private void showNextPage() throws IOException, IllegalAccessException, InstantiationException {
        shiftForward();

        if (mode == 2 && !atLastPage) {
            animateDrag(1);
        } else if (!atLastPage) {
            drawPageTo(sideCanvas);
            flipAnimation = new PageCurlEffect(pageCanvas,
                    2, Bitmap.createBitmap(pageBitmap),
                    sideBitmap, getProfile().backgroundColor);
            flipAnimation.animateToBottomLeft(new UpdateCallback(this));
            flipAnimation = null;
        }

    }

    /**
     * Redraws the search bar over the page when one is active, so it stays on top after each page
     * draw.
     */
    private void stopNavigator() {
        if (navigator != null) {
            navigator.draw();
        }
    }

    /**
     * Animates a full page height on the calling thread; direction -1 makes each scrollBy amount
     * negative.
     */
    private void scrollBackward() throws IOException, IllegalAccessException, InstantiationException {
        animateSteps(GraphicsUtils.splitSteps(getHeight()), -1);
    }

    private void scrollForward() throws IOException, IllegalAccessException, InstantiationException {
        animateSteps(GraphicsUtils.splitSteps(getHeight()), 1);
    }

    /**
     * Makes the block after the current page its new top. If visibleNode runs past the bottom
     * edge, the same block continues on the new page, moved up by one page height: top 700, block
     * height 300 and page 800 become top -100. Otherwise the next block starts at 0. With no next
     * block the page stays put and atFirstPage is set.
     */
    private void shiftBackward() throws IOException, IllegalAccessException, InstantiationException {

        atLastPage = false;

        int boundary = getHeight();

        if (visibleNode.top + visibleNode.getHeight() > boundary) {
            currentNode = visibleNode;
            currentNode.top = visibleNode.top - boundary;
        } else {
            LayoutBlock tail = getNextNode(visibleNode);
            if (null != tail) {
                currentNode = tail;
                currentNode.top = 0;
            } else {
                atFirstPage = true;
            }

        }

        // Lets a paragraph that now starts the page align its lines to the page start.
        if (currentNode instanceof Paragraph)
            ((Paragraph) currentNode).scrollToStart(getHeight());

    }

    /**
     * Builds the page that lies before currentNode. First it finds the block that will end the new
     * page: either currentNode moved down a page, if it began above the edge, or the previous
     * block aligned to the bottom. Then it stacks earlier blocks upward until one crosses the top
     * edge or none remain.
     */
    private void shiftForward() throws IOException, IllegalAccessException, InstantiationException {

        atFirstPage = false;
        int boundary = getHeight();

        LayoutBlock head;

        // Example with page 800: currentNode.top -300 becomes 500, so the block keeps its bottom
        // part on the new page.
        if (currentNode.top < 0) {
            visibleNode = currentNode;
            visibleNode.top = visibleNode.top + boundary;
        } else {
            head = getPrevNode(currentNode);
            if (null != head) {
                visibleNode = head;
                visibleNode.top = boundary - visibleNode.getHeight();
            } else {
                atLastPage = true;
            }

        }

        // Fills upward. Each earlier block is placed directly above the one below it, so with the
        // current top at 200 a block 350 high lands at -150 and the loop stops. With no earlier
        // block the chain is pinned at 0.
        currentNode = visibleNode;

        while (currentNode.top >= 0) {
            int offset = currentNode.top;
            head = getPrevNode(currentNode);
            if (null != head) {
                currentNode = head;
                currentNode.top = offset - currentNode.getHeight();
            } else {
                currentNode.top = 0;
                break;
            }
        }

        // A non-paragraph block cannot start mid-block, so if it would cross the top edge the page
        // starts at the next block instead.
        if (currentNode instanceof Paragraph)
            ((Paragraph) currentNode).scrollToOffset(getHeight());
        else if (currentNode.top < 0) {
            currentNode = getNextNode(currentNode);
            currentNode.top = 0;

        }

        // Guards against a first block lying wholly off the page after the adjustments above.
        if (!currentNode.intersects(0, getHeight())) {
            currentNode = getNextNode(currentNode);
            currentNode.top = 0;
        }

    }

    /**
     * Search-result bar; null when no search is active, which isNavigating reports.
     */
    private SearchBar navigator;

    /**
     * Both buttons are enabled first, and each is disabled only when no match lies past the page
     * end (for next) or before the page start (for previous). A result below 0 means no match.
     */
    private void refreshNavigation() {
        navigator.enablePrev();
        navigator.enableNext();
        if (navigator.match.findNext(getVisiblePosition()) < 0) {
            navigator.disableNext();
        }
        if (navigator.match.findPrevious(getFirstVisibleOffset()) < 0)
            navigator.disablePrev();

        // The page is pushed before navigator.draw so the bar is painted over it.
        drawPageBitmap();
        navigator.draw();
    }

    /**
     * Lays out the chain from currentNode down the page: each following block gets a top equal to
     * the previous top plus heights. With currentNode.top -50 and height 300, the next block
     * starts at 250. visibleNode ends as the last block painted. Synchronized because animation
     * work runs on other threads.
     */
    private synchronized void drawPage(int boundary, Canvas canvas) throws IOException, IllegalAccessException, InstantiationException {
        ensureBitmaps();
        canvas.drawColor(getProfile().backgroundColor);
        com.velsator.layout.LayoutBlock r = currentNode;

        if (mode == 2 || mode == 3) {
            int total = r.top;
            // In modes 2 and 3 blocks are drawn while any part of them overlaps the page
            // (isAbove), so a block cut by the bottom edge is still painted; mode 1 below
            // uses intersects instead.
            while (r.isAbove(boundary + 0)) {
                visibleNode = r;
                total += r.getHeight();
                r.draw(canvas, 0, boundary + 0, getProfile().backgroundColor, true);
                r = getNextNode(r);
                if (null != r) {
                    r.top = total;
                } else {
                    break;
                }
            }
        }

        if (mode == 1) {
            int total = r.top;
            while (r.intersects(0, boundary + 0)) {
                visibleNode = r;
                total += r.getHeight();
                r.draw(canvas, 0, boundary + 0, getProfile().backgroundColor,
                        false);
                r = getNextNode(r);
                if (null != r) {
                    r.top = total;
                } else {
                    break;
                }
            }

        }

        // Only the page canvas goes to the screen; drawing into the side canvas only prepares a
        // slide or curl target.
        if (pageCanvas.equals(canvas)) {
            adapter.drawBitmap(pageBitmap, getMargin(), getTopOffset());
        }


        stopNavigator();
    }

    private void drawPageTo(Canvas canvas) throws IOException, IllegalAccessException, InstantiationException {
        drawPage(getHeight(), canvas);
    }

    /**
     * The steps are consumed from the last index down, so animIndex starts at the end.
     */
    private void setAnimSteps(int[] steps) {
        animSteps = steps;
        animIndex = animSteps.length - 1;
        startAnimation();
    }

    /**
     * Runs on the caller's thread, sleeping animationSpeed milliseconds between steps. If reading
     * the settings fails, 1 ms is used. Each step moves the page through scrollBy and invalidates
     * the page rectangle.
     */
    private void animateSteps(int[] steps, int direction) throws IOException, IllegalAccessException, InstantiationException {
        int speed;
        try {
            speed = SettingsHolder.INSTANCE.getSettings().animationSpeed;
        } catch (Exception e) {
            e.printStackTrace();
            speed = 1;
        }
        for (int i = steps.length - 1; i >= 0; i--) {
            scrollBy(steps[i] * direction);
            adapter.invalidateRect(getMargin(), getTopOffset(), getWidth(), getHeight());
            try {
                Thread.sleep(speed);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Slides the side page fully in over the width plus gap, for example 480 + 20 = 500 pixels. It
     * then copies sideBitmap into pageBitmap so the new page becomes the resting image, and resets
     * dragOffset to 0.
     */
    private void animateDrag(int direction) throws IOException, IllegalAccessException, InstantiationException {

        drawPageTo(sideCanvas);
        int[] steps = GraphicsUtils.splitSteps(getWidth() + gapWidth);

        int speed = SettingsHolder.INSTANCE.getSettings().animationSpeed;

        for (int i = steps.length - 1; i >= 0; i--) {
            dragOffset += steps[i] * direction;
            updateSideBitmaps();

            adapter.invalidateRect(getTopOffset(), getMargin(), getWidth(), getHeight());
            try {
                Thread.sleep(speed);
            } catch (InterruptedException e) {
            }
        }

        // After this copy, pageBitmap matches currentNode again.
        pageCanvas.drawBitmap(sideBitmap, new Matrix(), null);
        dragOffset = 0;

    }

    /**
     * Moves the page by amount pixels and repairs the anchors. If currentNode has scrolled wholly
     * above the page, later blocks are moved too until one overlaps; if none does, currentNode is
     * kept. If a gap opened at the top, earlier blocks are stacked above while they still overlap
     * the page. Finally it relays out the page and calls render.
     */
    final void scrollBy(int amount) throws IOException, IllegalAccessException, InstantiationException {
        currentNode.top = currentNode.top + amount;

        if (currentNode.top + currentNode.getHeight() < 0) {
            LayoutBlock testing = currentNode;
            while (!testing.intersects(0, getHeight())) {
                testing = getNextNode(testing);
                if (null == testing) {
                    testing = currentNode;
                    break;

                }
                testing.top = testing.top + amount;
            }
            currentNode = testing;
        } else if (currentNode.top > 0) {
            LayoutBlock prev = getPrevNode(currentNode);
            if (null != prev) {
                do {
                    prev.top = currentNode.top - prev.getHeight();
                    if (prev.intersects(0, getHeight())) {
                        currentNode = prev;
                        prev = getPrevNode(prev);
                    } else {
                        break;
                    }

                } while (null != prev);

            }

        }

        // Picks the band that the move exposed. Moving up by 20 on an 800 page gives 780 to 800;
        // moving down by 20 gives 0 to 20. Only blocks inside that band are painted before render
        // repaints the whole page.
        int selectionOffset = 0;

        if (amount <= 0) {
            selectionOffset = getHeight() + amount;
            amount = -amount;
        }

        com.velsator.layout.LayoutBlock current = currentNode;
        int offset = current.top;

        while (current.top <= getHeight()) {
            visibleNode = current;
            offset += current.getHeight();
            if (current.intersects(selectionOffset, selectionOffset + amount)) {
                current.draw(pageCanvas, selectionOffset, selectionOffset
                        + amount, getProfile().backgroundColor, false);
            }
            current = getNextNode(current);
            if (null != current) {
                current.top = offset;
            } else {
                break;
            }

        }

        render();
    }

    /**
     * Saves a bookmark of the given type: addBookmark passes 1 and progress saves pass 0. The
     * label is the first paragraph's first words, at most 10. Nothing is saved for standalone
     * files, or when the page does not start with a paragraph, which gives position -1.
     */
    private void saveProgress(int state) {
        if (book != null) {
            Bookmark annotation = new Bookmark();
            annotation.position = getFirstVisibleOffset();
            StringBuffer sb = new StringBuffer();
            if (getFirstNode() instanceof Paragraph) {
                List<TextLine> words = ((Paragraph) getFirstNode()).getWords();
                for (int i = 0; i < (words.size() > 10 ? 10 : words.size()); i++) {
                    sb.append(words.get(i).text + " ");
                }
            }
            annotation.name = sb.toString().trim();
            annotation.text = sb.toString().trim();
            annotation.percent = toFraction(annotation.position) * 100f;
            if (-1 != annotation.position) {
                annotation.bookId = book.getId();
                annotation.type = state;
                AnnotationManager.INSTANCE.save(annotation);
            }
        }

    }

    /**
     * For short forward jumps, up to 100000 past currentNode's end offset, it walks the chain to
     * the first block ending after the target; if the walk finds none, currentNode is kept. Longer
     * or backward jumps use findNodeAt or rebuild the chain with initFirstNode. The block's top is
     * then set so the target lands at the anchor offset.
     */
    private void seekTo(int newPosition) throws IOException, IllegalAccessException, InstantiationException {
        if (newPosition > getFirstVisibleOffset()) {
            if (newPosition - currentNode.endOffset <= 100000) {
                LayoutBlock r = currentNode;
                while (r != null) {
                    if (r.endOffset > newPosition) {
                        currentNode = r;
                        break;
                    }
                    r = getNextNode(r);
                }
            } else {
                currentNode = initFirstNode(newPosition);
            }
        } else {
            LayoutBlock r = findNodeAt(newPosition);
            if (null != r)
                currentNode = r;
            else {
                currentNode = initFirstNode(newPosition);
            }
        }

        currentNode.top = findAnchorOffset(newPosition);
        render();

    }

    /**
     * Reads the scroll mode from settings: 1, 2 or 3, as listed at the mode field.
     */
    private void loadMode() throws IllegalAccessException, InstantiationException {
        mode = SettingsHolder.INSTANCE.getSettings().scrollMode;
    }

    /**
     * Creates the page bitmap lazily; setWidth and setHeight set it to null to force a rebuild at
     * the new size. The side bitmap is made here only for modes 2 and 3. On the first call it
     * positions the chain at startPosition and records progress. In mode 1 it also renders and
     * snaps.
     */
    private void ensureBitmaps() throws IOException, IllegalAccessException, InstantiationException {
        if (pageBitmap == null) {
            pageBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.ARGB_8888);
            pageCanvas = new Canvas(pageBitmap);
            if (mode == 2 || mode == 3) {
                sideBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                        Bitmap.Config.ARGB_8888);
                sideCanvas = new Canvas(sideBitmap);
            }
        }
        // currentNode is set before render is called, so the nested ensureBitmaps inside render
        // skips this branch.
        if (currentNode == null) {
            currentNode = initFirstNode(startPosition);
            currentNode.top = findAnchorOffset(startPosition);
            if (mode == 1) {
                render();
                snapToNearest();
            }
            saveProgress(0);
        }

    }

    /**
     * Composes a slide from the two bitmaps at dragOffset. With width 480, gap 20 and offset -100,
     * the old page is drawn at -100, the gap at 380 and the side page at 400. With offset +100,
     * the side page is drawn at -400, the gap at 80 and the old page at 100. At a book edge the
     * incoming side is filled with the background colour.
     */
    private void updateSideBitmaps() throws IllegalAccessException, InstantiationException {
        if (dragOffset < 0) {

            adapter.drawBitmap(pageBitmap, dragOffset, getTopOffset());

            adapter.drawColorRect(pageBitmap.getWidth() + dragOffset, getTopOffset(),
                    gapWidth, getHeight(), getProfile().backgroundColor);

            adapter.drawBitmap(sideBitmap, dragOffset + pageBitmap.getWidth()
                    + gapWidth, getTopOffset());

            if (atFirstPage) {
                adapter.drawColorRect(dragOffset + pageBitmap.getWidth()
                                + gapWidth, getTopOffset(), getWidth(), getHeight(),
                        getProfile().backgroundColor);
            } else {
                adapter.drawBitmap(sideBitmap, dragOffset + pageBitmap.getWidth()
                        + gapWidth, getTopOffset());
            }
        }
        if (dragOffset > 0) {
            if (atLastPage) {
                adapter.drawColorRect(dragOffset - gapWidth - sideBitmap.getWidth(), getTopOffset(),
                        getWidth(), getHeight(), getProfile().backgroundColor);
            } else {
                adapter.drawBitmap(sideBitmap, dragOffset - gapWidth - sideBitmap.getWidth(), getTopOffset());
            }
            adapter.drawColorRect(dragOffset - gapWidth, getTopOffset(), gapWidth, getHeight(), getProfile().backgroundColor);

            adapter.drawBitmap(pageBitmap, dragOffset, getTopOffset());

        }
        stopNavigator();
    }

    @Override
    public void render() throws IOException, IllegalAccessException, InstantiationException {
        ensureBitmaps();
        drawPage(getHeight(), pageCanvas);

    }

    /**
     * Pushes the current page bitmap without redrawing it, at the same margin and top offset that
     * drawPage uses.
     */
    public void drawPageBitmap() {
        adapter.drawBitmap(pageBitmap, getMargin(), getTopOffset());
    }

    /**
     * clears the visible blocks and marks the words within the selection area
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws IOException
     */
    public void highlightRange(float startX, float startY,
                   float endX, float endY, int color) throws IOException, IllegalAccessException, InstantiationException {

        // Orders the two y values, so a drag upward or downward selects the same band.
        float top = endY < startY ? endY : startY;
        float bottom = endY < startY ? startY : endY;

        com.velsator.layout.LayoutBlock current = currentNode;

        // Each block on the page has its marks cleared through recycle. Only paragraphs that
        // overlap the band then get selectRange with the original corner points.
        while (current != null && current.intersects(0, getHeight())) {
            current.recycle();
            if (top < current.top + current.getHeight()) {
                if (bottom > current.top) {
                    if (current instanceof Paragraph) {
                        ((Paragraph) current).selectRange(startX, startY,
                                endX, endY, color);
                    }
                }
            }
            current = getNextNode(current);
        }

    }

    @Override
    public void setWidth(int width) {
        // Dropping the bitmap makes ensureBitmaps rebuild it at the new width.
        pageBitmap = null;
        if (null != currentNode)
            currentNode.setWidth(width);
        super.setWidth(width);
    }

    /**
     * The press point decides the curl corner in mode 3 onScroll.
     */
    public void setTouchPosition(int x, int y) {
        touchX = x;
        touchY = y;
        animStarted = false;
    }

    @Override
    public void setLinkListener(PageIndex explorer) throws IOException, IllegalAccessException, InstantiationException {
        clearLinkStates();
        super.setLinkListener(explorer);
        navigator = new SearchBar(adapter, this, explorer);
        navigator.top = getHeight() - navigator.getSize() - 1;
        int previous = navigator.match.findNext(getFirstVisibleOffset());
        if (previous > 0) {
            seekTo(previous);
            refreshNavigation();
        } else {
            seekTo(navigator.match.findPrevious(getFirstVisibleOffset()));
            refreshNavigation();
        }

    }

    @Override
    public com.velsator.layout.LayoutBlock getCurrentNode() {
        return currentNode;
    }

    @Override
    public void setHeight(int height) {
        pageBitmap = null;
        super.setHeight(height);
    }

    /**
     * Handles a finger move. Mode 1 scrolls by the vertical distance from adapter.getTouchY(0).
     * Mode 2 adds the horizontal delta to dragOffset. Mode 3 starts or updates a curl.
     */
    public void onScroll(int currentX, int currentY) throws IOException, IllegalAccessException, InstantiationException {
        scrolling = true;

        if (mode == 1)
            scrollBy(currentY - adapter.getTouchY(0));

        if (mode == 2) {
            dragOffset = currentX - adapter.getLastTouchX() + dragOffset;
            // On the first move right, the page is shifted once and drawn into the side canvas for
            // the slide. If the drag had gone left before, an extra shiftForward first takes back
            // the page that the left drag moved to. The left case mirrors this.
            if (dragOffset > 0 && !draggedRight) {
                if (draggedLeft) {
                    shiftForward();
                    drawPageTo(sideCanvas);
                }
                shiftForward();
                drawPageTo(sideCanvas);
                draggedRight = true;
                draggedLeft = false;
            }
            if (dragOffset < 0 && !draggedLeft) {
                if (draggedRight) {
                    shiftBackward();
                    drawPageTo(sideCanvas);
                }
                shiftBackward();
                drawPageTo(sideCanvas);
                draggedLeft = true;
                draggedRight = false;

            }
            updateSideBitmaps();
        }
        if (mode == 3) {
            // Exactly one quadrant matches the press point. The left half turns with shiftForward
            // and the right half with shiftBackward; the number passed to PageCurlEffect records
            // the corner, which finishDrag reads back.
            if (flipAnimation == null) {
                // touch in the upper left quarter
                if (touchX < getWidth() / 2 && touchY < getHeight() / 2
                        && !atLastPage) {
                    shiftForward();
                    drawPageTo(sideCanvas);
                    flipAnimation = new PageCurlEffect(pageCanvas,
                            2,
                            Bitmap.createBitmap(pageBitmap), sideBitmap,
                            getProfile().backgroundColor);
                }
                // touch in the upper right quarter
                if (touchX >= getWidth() / 2 && touchY < getHeight() / 2
                        && !atFirstPage) {
                    shiftBackward();
                    drawPageTo(sideCanvas);
                    flipAnimation = new PageCurlEffect(pageCanvas,
                            1,
                            Bitmap.createBitmap(pageBitmap), sideBitmap,
                            getProfile().backgroundColor);
                }
                // touch in the lower left quarter
                if (touchX < getWidth() / 2 && touchY >= getHeight() / 2
                        && !atLastPage) {
                    shiftForward();
                    drawPageTo(sideCanvas);
                    flipAnimation = new PageCurlEffect(pageCanvas,
                            3,
                            Bitmap.createBitmap(pageBitmap), sideBitmap,
                            getProfile().backgroundColor);
                }
                // touch in the lower right quarter
                if (touchX >= getWidth() / 2 && touchY >= getHeight() / 2
                        && !atFirstPage) {
                    shiftBackward();
                    drawPageTo(sideCanvas);
                    flipAnimation = new PageCurlEffect(pageCanvas,
                            4,
                            Bitmap.createBitmap(pageBitmap), sideBitmap,
                            getProfile().backgroundColor);
                }
            } else {
                flipAnimation.setTouch(currentX, currentY);
                flipAnimation.draw();
                drawPageBitmap();
            }

        }
    }

    /**
     * True between the first onScroll and the end of finishDrag; mode 1 flings only when it is
     * set.
     */
    private boolean scrolling = false;
    private boolean atLastPage = false;
    private boolean atFirstPage = false;

    /**
     * Ends a finger gesture. In mode 1 a fling of 5 pixels or more is clamped to ±30 and turned
     * into animSteps of sign×0 … sign×29, for example, before the edge snap. In mode 2 the slide
     * either completes or springs back. In mode 3 the curl is finished or taken back. Progress is
     * saved in every mode.
     */
    public void finishDrag(int currentY) throws IOException, IllegalAccessException, InstantiationException {
        if (mode == 1) {
            if (scrolling) {

                int offset = currentY - adapter.getTouchY(1);

                if (Math.abs(offset) >= 5) {
                    if (Math.abs(offset) > 30) {
                        offset = offset / Math.abs(offset) * 30;
                    }
                    animSteps = new int[Math.abs(offset)];
                    for (int i = 0; i < Math.abs(offset); i++) {
                        animSteps[i] = offset / Math.abs(offset) * i;
                        animIndex = i;
                    }
                    startAnimation();
                }
            }
            snapToNearest();

        }
        if (mode == 2) {
            if (dragOffset != 0) {
                int[] steps = null;
                int d = 1;
                if (dragOffset > 0) {
                    // A drag counts as a turn past a fifth of the width. With width 500 the
                    // threshold is 100: a drag of 150 slides on for 500 + 20 − 150 = 370 pixels. A
                    // drag of 60 slides back 60, and shiftBackward takes back the onScroll shift.
                    if (dragOffset > getWidth() / 5 && !atLastPage) {
                        steps = GraphicsUtils.splitSteps(getWidth() + gapWidth

                                - dragOffset);
                        d = 1;
                    } else {
                        steps = GraphicsUtils.splitSteps(dragOffset);

                        if (!atLastPage)
                            shiftBackward();
                        d = -1;
                    }
                }
                if (dragOffset < 0) {
                    if (-dragOffset > getWidth() / 5 && !atFirstPage) {
                        steps = GraphicsUtils.splitSteps(getWidth()

                                + gapWidth + dragOffset);
                        d = -1;
                    } else {
                        steps = GraphicsUtils.splitSteps(-dragOffset);
                        if (!atFirstPage)
                            shiftForward();
                        d = 1;
                    }

                }

                int speed = SettingsHolder.INSTANCE.getSettings().animationSpeed;

                for (int i = steps.length - 1; i >= 0; i--) {
                    dragOffset += steps[i] * d;

                    updateSideBitmaps();

                    adapter.invalidateRect(getTopOffset(), getMargin(), getWidth(), getHeight());
                    try {
                        Thread.sleep(speed);
                    } catch (InterruptedException e) {
                    }
                }
                dragOffset = 0;
                draggedLeft = false;
                draggedRight = false;
                render();
            }
        }

        if (mode == 3) {
            if (flipAnimation != null) {
                if (!flipAnimation.canCurl()) {

                    // When the curl cannot complete, the shift made in onScroll is reversed:
                    // corners 2 and 3 were made with shiftForward, and corners 1 and 4 with
                    // shiftBackward.
                    if ((flipAnimation.getCorner() == 2 || flipAnimation
                            .getCorner() == 3)
                            && !atLastPage) {
                        shiftBackward();
                    }
                    if ((flipAnimation.getCorner() == 1 || flipAnimation
                            .getCorner() == 4)
                            && !atFirstPage) {
                        shiftForward();
                    }
                }
                flipAnimation.turnPage(new RepaintCallback(this));
                flipAnimation = null;
            }
        }

        saveProgress(0);
        scrolling = false;

    }

    private int startPosition;
    private Book book;
    /**
     * Set to false by the book constructor; it is not read in this class.
     */
    public boolean idle = true;

    /**
     * A tap on the search bar is consumed. In paging modes the right half calls showPrevPage and
     * the left half showNextPage, each only when a block exists beyond the page in that direction.
     * In mode 1 the lower half calls scrollBackward and the upper half scrollForward.
     */
    public void onPress(int x, int y) throws IOException, IllegalAccessException, InstantiationException {

        if (navigator != null && navigator.hitTest(x, y)) {
            return;
        }

        if (mode == 2 || mode == 3) {
            if (x > getWidth() / 2) {
                if (atFirstPage)
                    return;
                LayoutBlock tail = getNextNode(visibleNode);
                if (null != tail)
                    showPrevPage();
                return;
            } else {
                if (atLastPage)
                    return;
                LayoutBlock head = getPrevNode(currentNode);
                if (null != head)
                    showNextPage();
                return;

            }
        }

        if (mode == 1) {
            if (y > getHeight() / 2) {
                scrollBackward();
            } else {
                scrollForward();
            }
            render();
        }


    }

    @Override
    public float toFraction(int position) {

        if (-1 == position)
            return 0f;

        if (null != book)
            return (position - book.startPosition)
                    / (float) (book.endPosition - book.startPosition);
        else
            return position / (float) host.totalLength();
    }

    /**
     * Finds the word under the given point of the page.
     *
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws IOException
     */
    public com.velsator.layout.TextLine findWordAt(int x, int y) throws IOException, IllegalAccessException, InstantiationException {
        // Finds the block whose span strictly contains y, then the line whose band from start to
        // start plus height holds y inside the paragraph, then walks the segments left to right.
        // The x start is the left padding plus the line's width value, and each segment adds its
        // getRightEdge. After the first matching paragraph the search stops, and null is returned
        // if no segment matched.
        com.velsator.layout.LayoutBlock r = currentNode;
        float offset = 0f;

        while (r != null && r.intersects(0, getHeight())) {
            if (r.top < y && r.top + r.getHeight() > y) {
                if (r instanceof Paragraph) {
                    Paragraph p = (Paragraph) r;

                    offset = y - r.top;
                    Iterator<Line> lines = p.lines.iterator();
                    Line l;
                    do {
                        if (!lines.hasNext())
                            return null;

                        l = lines.next();

                    } while (l.start > offset || l.start + l.getHeight() <= offset);
                    offset = p.getStyle().getParagraph().getPaddingLeft() + l.width;
                    Iterator<TextWord> iter = l.segments.iterator();
                    while (iter.hasNext()) {
                        TextWord w = iter.next();
                        if (offset < x && w.getRightEdge() + offset > x) {
                            return w.source;
                        }
                        offset += w.getRightEdge();

                    }

                    break;

                }
            }
            r = getNextNode(r);

        }
        return null;
    }

    /**
     * Stored as type 1, while automatic progress saves use type 0.
     */
    public void addBookmark() {
        saveProgress(1);
    }

    /**
     * The offset of the first word at the page top, or -1 when the top block is not a paragraph.
     */
    @Override
    public int getFirstVisibleOffset() {

        return (null != currentNode && currentNode instanceof Paragraph) ? ((Paragraph) currentNode)
                .firstWordOffsetAt(getHeight()) : -1;
    }

    @Override
    public com.velsator.layout.LayoutBlock getFirstNode() {
        return currentNode;
    }

    /**
     * Volume down goes the same way as a lower-half tap in mode 1 and a right-half tap in the
     * paging modes; volume up goes the other way.
     */
    public void onVolumeKey(int keyCode) throws IOException, IllegalAccessException, InstantiationException {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mode == 1) {
                scrollBackward();
                render();

            }
            if (mode == 2 || mode == 3) {
                showPrevPage();
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mode == 1) {

                scrollForward();
                render();
            }
            if (mode == 2 || mode == 3) {
                showNextPage();
            }

        }
        // A page turned by key is recorded like one turned by touch.
        saveProgress(0);

    }

    // 1 - vertical scrolling, 2 - horizontal drag, 3 - page curl
    private int mode;

    /**
     * Paging modes need the side bitmap at once, and the edge flags from another mode must not
     * block the first turn.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 2 || mode == 3) {
            atFirstPage = atLastPage = false;
            sideBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.ARGB_8888);
            sideCanvas = new Canvas(sideBitmap);
        }

    }

    @Override
    public void clearLinkStates() throws IOException, IllegalAccessException, InstantiationException {
        super.clearLinkStates();
        navigator = null;
        render();
    }

    /**
     * Where the page ends in the text: the start of the line at the bottom edge of the last block,
     * or the block's start offset when lineStartAt gives -1. The result is -1 if that block is not
     * a paragraph.
     */
    public int getVisiblePosition() {

        if (null == visibleNode || !(visibleNode instanceof Paragraph))
            return -1;
        int layout = ((Paragraph) visibleNode).lineStartAt(getHeight());
        if (-1 == layout)
            layout = visibleNode.startOffset;
        return layout;
    }

    /**
     * Scans the page top-down and returns the first word with its selected flag set, or null.
     */
    public TextLine findFirstSelectedWord() throws IOException, IllegalAccessException, InstantiationException {
        com.velsator.layout.LayoutBlock r = currentNode;
        while (r != null && r.intersects(0, getHeight())) {
            if (r instanceof Paragraph) {
                Paragraph p = (Paragraph) r;
                List<TextLine> words = p.getWords();
                for (TextLine w : words) {
                    if (w.selected) {
                        return w;
                    }
                }
            }
            r = getNextNode(r);
        }
        return null;

    }

    public TextLine findLastSelectedWord() throws IOException, IllegalAccessException, InstantiationException {
        // Searches backward from the bottom block, taking the last selected word on the page.
        com.velsator.layout.LayoutBlock r = visibleNode;
        while (r != null && r.intersects(0, getHeight())) {
            if (r instanceof Paragraph) {
                Paragraph p = (Paragraph) r;
                List<TextLine> words = p.getWords();
                for (int i = words.size() - 1; i >= 0; i--) {
                    if (words.get(i).selected) {
                        return words.get(i);
                    }
                }
            }
            r = getPrevNode(r);
        }
        return null;

    }

    /**
     * Clears marks only on paragraphs that overlap the page.
     */
    public void clearSelection() throws IOException, IllegalAccessException, InstantiationException {
        com.velsator.layout.LayoutBlock r = currentNode;
        while (r != null && r.intersects(0, getHeight())) {
            if (r instanceof Paragraph) {
                ((Paragraph) r).recycle();
            }
            r = getNextNode(r);
        }

    }

    /**
     * Joins the marked words of each paragraph on the page, separated by spaces, with a newline
     * before each paragraph after the first once text exists.
     */
    public String getSelectedText() throws IOException, IllegalAccessException, InstantiationException {
        com.velsator.layout.LayoutBlock r = currentNode;
        StringBuffer text = new StringBuffer();
        while (r != null && r.intersects(0, getHeight())) {
            if (r instanceof Paragraph) {
                if (text.length() > 0)
                    text.append("\n");
                Paragraph p = (Paragraph) r;
                List<TextLine> words = p.getMarkedWords();
                for (TextLine w : words) {
                    text.append(w.text + " ");
                }
            }
            r = getNextNode(r);
        }
        return text.toString().trim();
    }

    public Book getBook() {
        return book;
    }

    /**
     * Requires an active search bar from setLinkListener. The next match is sought from the page
     * end, so a match already on the page is skipped.
     */
    public void goToNextMatch() throws IOException, IllegalAccessException, InstantiationException {
        seekTo(navigator.match.findNext(getVisiblePosition()));
        refreshNavigation();

    }

    /**
     * The previous match is sought from the page start, so matches on the current page are
     * skipped.
     */
    public void goToPreviousMatch() throws IOException, IllegalAccessException, InstantiationException {
        seekTo(navigator.match.findPrevious(getFirstVisibleOffset()));
        refreshNavigation();
    }

    public boolean isNavigating() {
        return navigator != null;
    }
}
