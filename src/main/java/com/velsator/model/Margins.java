package com.velsator.model;

/**
 * Page margins plus a gap, all in the same integer units.
 */
public final class Margins {

	private int top;
	
	private int right;
	
	private int bottom;
	
	private int left;
	
	private int gap;
	
	public Margins() {
	}
	
	public Margins(final int left, final int top, final int right, final int bottom, final int gap) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.gap = gap;
	}
	
	/**
	 * Copy constructor; the copy can be changed without touching the source.
	 */
	public Margins(final Margins source) {
		this.left = source.left;
		this.top = source.top;
		this.right = source.right;
		this.bottom = source.bottom;
		this.gap = source.gap;
	}
	
	public final int getGap() {
		return gap;
	}
	
	public final void setGap(final int value) {
		gap = value;
	}
	
	public final int getBottom() {
		return bottom;
	}
	
	public final void setBottom(final int value) {
		bottom = value;
	}
	
	public final int getRight() {
		return right;
	}
	
	public final void setRight(final int value) {
		right = value;
	}
	
	public final int getLeft() {
		return left;
	}
	
	public final void setLeft(final int value) {
		left = value;
	}
	
	public final int getTop() {
		return top;
	}
	
	public final void setTop(final int value) {
		top = value;
	}
	
	@Override
	public final boolean equals(final Object arg) {
		// Casts without a type check, so a non-Margins argument throws ClassCastException and null
		// throws NullPointerException. hashCode is not overridden to match.
		Margins margins = (Margins) arg;
		return top == margins.top &&
				right == margins.right &&
				bottom == margins.bottom &&
				left == margins.left &&
				gap == margins.gap;
	}
	
}
