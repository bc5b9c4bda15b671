/*
 * Holds the page size, margins, colours and style profile shared by page renderers, and manages
 * the cache of layout blocks that subclasses walk with getNextNode and getPrevNode. initFirstNode
 * must run first. It resets the cache and seeds a one-block chain from host.blockAt; after that,
 * host is asked for a neighbour only when a block has no link in that direction. Each newly
 * fetched block gets the renderer's width and its fonts from prepareNode, and is passed to the
 * link listener when one is set. setStyles and setLinkListener walk the cached chain again, and
 * setStyles ends by calling the subclass's render.
 */
package com.velsator.render;

import com.velsator.database.entities.PageIndex;
import com.velsator.model.Profile;
import com.velsator.html2.BookProvider;
import com.velsator.html2.ChunkSizes;
import com.velsator.layout.FontFlags;
import com.velsator.layout.ImageBlock;
import com.velsator.layout.Line;
import com.velsator.layout.LayoutBlock;
import com.velsator.layout.Paragraph;
import com.velsator.layout.TextLine;
import com.velsator.layout.TextWord;
import com.velsator.library.StyleManager;
import com.velsator.model.BookStyle;
import com.velsator.model.TextStyle;
import com.velsator.reader.PageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for renderers that keep a doubly linked chain of layout blocks between headNode and
 * tailNode, fetching neighbours from host on demand and trimming the chain once the summed
 * getWidth() of cached blocks passes cacheLimit.
 */
public abstract class PageRenderer {
	public abstract void render() throws IOException, IllegalAccessException, InstantiationException;
	public abstract LayoutBlock getCurrentNode();
	public abstract LayoutBlock getFirstNode();
	public abstract int getFirstVisibleOffset();
	public abstract float toFraction(int offset);
	/**
	 * Supplies blocks by index and by neighbour; it is consulted only when the cached chain has no
	 * link in the wanted direction.
	 */
	public BookProvider host;
	PageView adapter;
	private Profile styles;
    private int width;
    private int height;
    private int topOffset;
	private int margin;
	private LayoutBlock headNode;
	private LayoutBlock tailNode;
	/**
	 * Number of blocks currently linked in the chain.
	 */
	private int nodeCount;
	/**
	 * Sum of getSize() over the cached blocks, compared against cacheLimit after each fetch.
	 */
	private int cachedSize;
	/**
	 * Read once, when the renderer is constructed.
	 */
	private final int cacheLimit = ChunkSizes.chunkSize();
	/**
	 * Opaque black in ARGB form.
	 */
	private int backgroundColor = 0xFF000000;
	private PageIndex linkListener;
	/**
	 * Distinct TextStyle values met by prepareNode; initFirstNode resets it.
	 */
	private List uniqueStyles = new ArrayList();
	public void setWidth(int width) {
		this.width = width;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	/**
	 * Loads the active profile from StyleManager on first use, unless setStyles already supplied
	 * one.
	 */
	public final Profile getProfile() throws IllegalAccessException, InstantiationException {
		if (styles == null)
			styles = StyleManager.INSTANCE.getActiveProfile();
		return styles;
	}
	public final int getWidth() {
		return width;
	}
	public final int getHeight() {
		return height;
	}
	/**
	 * Returns 0 for position -1, or when the current node is not a Paragraph or has no word at or
	 * past position. Otherwise it returns the negated start of the first line with such a word.
	 * For example, a line starting at 120 yields -120, which updateFirstOffset stores as the first
	 * node's top.
	 */
	public final int findAnchorOffset(int position) {
		int off = 0;
		if (position == -1)
			return off;
		if (getCurrentNode() instanceof Paragraph) {
			// Called only for its effects before lines is read; its result and any exception are
			// discarded.
			try {
				getCurrentNode().getHeight();
			} catch (Exception e) {}
			List lines = ((Paragraph) getCurrentNode()).lines;
			for (int k = 0; k < lines.size(); k++) {
				Line line = (Line) lines.get(k);
				List words = line.segments;
				for (int j = 0; j < words.size(); j++) {
					TextWord word = (TextWord) words.get(j);
					if (word.source.position >= position) {
						// The matching line is also marked justified before returning.
						line.justified = true;
						off = -line.start;
						return off;
					}
				}
			}
		}
		return off;
	}
	public final void updateFirstOffset() {
		if (getFirstNode() != null)
			getFirstNode().top = findAnchorOffset(getFirstVisibleOffset());
	}
	public final void setTopOffset(int topOffset) {
		this.topOffset = topOffset;
	}
	public final void setMargin(int margin) {
		this.margin = margin;
	}
	public final int getTopOffset() {
		return topOffset;
	}
	public final int getMargin() {
		return margin;
	}
	public final void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public final int getBackgroundColor() {
		return backgroundColor;
	}
	/**
	 * Only styled paragraphs get fonts. Each line's flags are applied to the paragraph's base
	 * font, and an equal style already in uniqueStyles is reused, so equal lines share one
	 * TextStyle object. Images instead get this renderer and the current page height and width.
	 */
	private void prepareNode(LayoutBlock node) throws IllegalAccessException, InstantiationException {
		BookStyle bs = node.getStyle();
		if (bs != null && node instanceof Paragraph) {
			Paragraph paragraph = (Paragraph) node;
			paragraph.invalidate();
			for (int i = 0; i < paragraph.getWords().size(); i++) {
				TextLine line = (TextLine) paragraph.getWords().get(i);
				if (linkListener != null)
					dispatchLink(line);
				FontFlags fontFlags = line.flags;
				TextStyle fontStyle = bs.getFont().applyChanges(fontFlags);
				// Both contains and indexOf rely on TextStyle equality, so each line costs a
				// linear search.
				if (uniqueStyles.contains(fontStyle)) {
					int ind = uniqueStyles.indexOf(fontStyle);
					line.setFont( (TextStyle) uniqueStyles.get(ind));
				} else {
					uniqueStyles.add(fontStyle);
					line.setFont(fontStyle);
				}
			}
		}
		if (node instanceof ImageBlock) {
			ImageBlock imageNode = (ImageBlock) node;
			imageNode.renderer = this;
			imageNode.pageHeight = height;
			imageNode.width = width;
		}
	}
	/**
	 * When the current node is the tail node, blocks are removed from the head side, otherwise
	 * from the tail side. Stops early if the chain runs out, keeping the last remaining block as
	 * head or tail.
	 */
	private void evictCache(LayoutBlock currentNode) {
		// Drops nodes from one end of the cached chain until the cache fits its limit
		if (cachedSize > cacheLimit) {
			if (currentNode.sameAs(tailNode)) {
				// Example with cacheLimit 100: cached blocks of size 40, 40 and 40 plus a new 30
				// give 150. The first pass drops one block (110) and the second drops another
				// (70).
				LayoutBlock iter = headNode;
				do {
					if (iter.next == null)
						break;
					iter = iter.next;
					cachedSize -= iter.prev.getSize();
					iter.prev.next = null;
					iter.prev = null;
					nodeCount--;
				} while (cachedSize > cacheLimit);
				headNode = iter;
			} else {
				LayoutBlock iter = tailNode;
				do {
					if (iter.prev == null)
						break;
					iter = iter.prev;
					cachedSize -= iter.next.getSize();
					iter.next.prev = null;
					iter.next = null;
					nodeCount--;
				} while (cachedSize > cacheLimit);
				tailNode = iter;
			}
		}
	}
	/**
	 * Every block returned, whether already cached or newly fetched, has setWidth(width) applied.
	 */
	public final LayoutBlock getNextNode(LayoutBlock node) throws IOException,
		IllegalAccessException, InstantiationException {
		LayoutBlock result = null;
		if (node.next != null) {
			result = node.next;
		} else {
			result = host.nextBlock(node);
			if (result != null) {
				cachedSize += result.getSize();
				// Setting tailNode to node first makes evictCache trim from the head, away from
				// node. result is linked only after eviction, so it cannot be dropped, although
				// its size already counts toward the limit.
				tailNode = node;
				nodeCount++;
				evictCache(node);
				prepareNode(result);
				result.prev = node;
				node.next = result;
				tailNode = result;
			}
		}
		if (result != null)
			result.setWidth(width);
		return result;
	}
	public final LayoutBlock getPrevNode(LayoutBlock node) throws IOException,
		IllegalAccessException, InstantiationException {
		LayoutBlock result = null;
		if (node.prev != null) {
			result = node.prev;
		} else {
			result = host.previousBlock(node);
			if (result != null) {
				cachedSize += result.getSize();
				// Mirrors getNextNode: with node as head, eviction trims from the tail side,
				// unless node is also the tail. In that case nothing can be dropped.
				headNode = node;
				nodeCount++;
				evictCache(node);
				prepareNode(result);
				result.next = node;
				node.prev = result;
				headNode = result;
			}
		}
		if (result != null)
			result.setWidth(width);
		return result;
	}
	/**
	 * Both ends of a block's range are inclusive. The search runs from head and gives up after
	 * checking tailNode.
	 */
	public final LayoutBlock findNodeAt(int position) {
		for (LayoutBlock iter = headNode; iter != null; iter = iter.next) {
			if (iter.startOffset <= position && iter.endOffset >= position)
				return iter;
			if (iter.sameAs(tailNode))
				return null;
		}
		return null;
	}
	/**
	 * Clears the cache counters, the chain ends and uniqueStyles, then asks host for the block at
	 * topNodeIndex as given.
	 */
	public final LayoutBlock initFirstNode(int topNodeIndex) throws IOException, IllegalAccessException, InstantiationException {
		cachedSize = 0;
		nodeCount = 0;
		uniqueStyles = new ArrayList();
		headNode = null;
		tailNode = null;
		LayoutBlock node = host.blockAt(topNodeIndex);
		node.setWidth(width);
		prepareNode(node);
		cachedSize += node.getSize();
		nodeCount++;
		headNode = node;
		tailNode = node;
		return node;
	}
	/**
	 * Fills link ranges for every line already cached. Blocks fetched later get theirs through
	 * prepareNode.
	 */
	public void setLinkListener(PageIndex linkListener) throws IOException, IllegalAccessException, InstantiationException {
		this.linkListener = linkListener;
		LayoutBlock iter = headNode;
		for (; iter != null; iter = iter.next) {
			if (iter instanceof Paragraph) {
				for (int i = 0; i < ( (Paragraph) iter).getWords().size(); i++) {
					TextLine line = (TextLine) ( (Paragraph) iter).getWords().get(i);
					dispatchLink(line);
				}
			}
			if (iter.sameAs(tailNode))
				break;
		}
	}
	private void dispatchLink(TextLine line) {
		linkListener.fillRange(line);
	}
	/**
	 * Zeroes every cached line's highlight range. It then drops the listener, so blocks fetched
	 * later are not passed to it.
	 */
	public void clearLinkStates() throws IOException, IllegalAccessException, InstantiationException {
		LayoutBlock iter = headNode;
		for (; iter != null; iter = iter.next) {
			if (iter instanceof Paragraph) {
				for (int i = 0; i < ( (Paragraph) iter).getWords().size(); i++) {
					TextLine line = (TextLine) ( (Paragraph) iter).getWords().get(i);
					line.highlightEnd = 0;
					line.highlightStart = 0;
				}
			}
			if (iter.sameAs(tailNode))
				break;
		}
		linkListener = null;
	}
	/**
	 * headNode must be set by initFirstNode before this call, since the do-while dereferences it
	 * before any check. Blocks are re-prepared from head along every next link.
	 */
	public final void setStyles(Profile styles) throws IOException,
			IllegalAccessException, InstantiationException {
		this.styles = styles;
		LayoutBlock h = headNode;
		do {
			prepareNode(h);
			h = h.next;
		} while (h != null);
		updateFirstOffset();
		render();
	}
}
