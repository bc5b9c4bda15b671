package com.velsator.reader;

/**
 * Scroll position.
 */
final class ScrollPosition {

    /**
     * Parent view
     */
    private ReaderView owner;

    /** Horizontal position. */
    public int offset;

    /**
     * Vertical position.
     */
    public int selectedIndex;

    /**
     * Coordinates are stored together with the owning view.
     */
    public ScrollPosition(ReaderView own, int x, int y) {
        owner = own;
        this.offset = x;
        this.selectedIndex = y;
    }

}
