/*
 * Mutable value holder with a getter and setter per field. The no-argument constructor leaves
 * every field at zero, and the copy constructor lets one paragraph's format be changed without
 * touching another's.
 */
package com.velsator.model;

/**
 * A paragraph's format: alignment, left and right padding, first-line indent and line spacing.
 */
public final class Margins {

	private int paddingLeft;
	
	private int paddingRight;
	
	private int indent;
	
	private int alignment;
	
	private int lineSpacing;
	
	public Margins() {
	}
	
	/**
	 * Arguments come as alignment, left padding, right padding, indent, line spacing, an order
	 * that differs from the field declarations.
	 */
	public Margins(final int alignment, final int paddingLeft, final int paddingRight, final int indent, final int lineSpacing) {
		this.alignment = alignment;
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.indent = indent;
		this.lineSpacing = lineSpacing;
	}
	
	/**
	 * Copies all five fields, so later setters on either object leave the other unchanged.
	 */
	public Margins(final Margins source) {
		this.alignment = source.alignment;
		this.paddingLeft = source.paddingLeft;
		this.paddingRight = source.paddingRight;
		this.indent = source.indent;
		this.lineSpacing = source.lineSpacing;
	}
	
	public final int getLineSpacing() {
		return lineSpacing;
	}
	
	public final void setLineSpacing(final int value) {
		lineSpacing = value;
	}
	
	public final int getIndent() {
		return indent;
	}
	
	public final void setIndent(final int value) {
		indent = value;
	}
	
	public final int getPaddingRight() {
		return paddingRight;
	}
	
	public final void setPaddingRight(final int value) {
		paddingRight = value;
	}
	
	public final int getAlignment() {
		return alignment;
	}
	
	public final void setAlignment(final int value) {
		alignment = value;
	}
	
	public final int getPaddingLeft() {
		return paddingLeft;
	}
	
	public final void setPaddingLeft(final int value) {
		paddingLeft = value;
	}
	
	@Override
	public final boolean equals(final Object arg) {
		// Two formats are equal exactly when all five fields match.
		Margins margins = (Margins) arg;
		return paddingLeft == margins.paddingLeft &&
				paddingRight == margins.paddingRight &&
				indent == margins.indent &&
				alignment == margins.alignment &&
				lineSpacing == margins.lineSpacing;
	}
	
}
