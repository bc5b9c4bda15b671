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
    public int x;

    /**
     * Vertical position.
     */
    public int y;

    /**
     * Coordinates are stored together with the owning view.
     */
    public ScrollPosition(ReaderView own, int x, int y) {
        owner = own;
        this.x = x;
        this.y = y;
    }

}
