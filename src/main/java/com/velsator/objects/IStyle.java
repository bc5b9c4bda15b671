/*
 * Holds a style's paragraph layout as plain ints: alignment, left and right padding, first-line
 * indent and line spacing. Copies are made field by field through the copy constructor, and equals
 * compares all five values.
 */
package com.velsator.objects;

@SuppressWarnings("nls")
public class IStyle {

	/**
	 * Codes stored in alignment; they serve only as identifiers and are never ordered or compared
	 * by size here.
	 */
	public static final int ALIGNMENT_CENTER = 0;
	public static final int ALIGNMENT_JUSTIFY = 3;
	public static final int ALIGNMENT_LEFT = 1;
	public static final int ALIGNMENT_RIGHT = 2;

	private int lineSpacing;

	private int alignment;
	private int paddingLeft;
	private int paddingRight;
	
	private int indent;
	
	public int getLineSpacing() {
		return lineSpacing;
	}

	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	public int getIndent() {
		return indent;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	public int getPaddingRight() {
		return paddingRight;
	}

	public void setPaddingRight(int paddingRight) {
		this.paddingRight = paddingRight;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int align) {
		this.alignment = align;
	}

	public int getPaddingLeft() {
		return paddingLeft;
	}

	public void setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	/**
	 * Arguments follow the order alignment, left padding, right padding, indent, line spacing,
	 * which Profile relies on when building its defaults.
	 */
	public IStyle(int alignment, int paddingLeft, int paddingRight,
			int indent, int lineSpacing) {
		
		this.alignment = alignment;
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.indent = indent;
		this.lineSpacing = lineSpacing;

	}

	public IStyle(IStyle i) {
		this(i.getAlignment(), i.getPaddingLeft(), i.getPaddingRight(),
				i.getIndent(), i.getLineSpacing());

	}

	/**
	 * Leaves every value at zero, and alignment 0 equals ALIGNMENT_CENTER.
	 */
	public IStyle() {
		
	}

	/**
	 * Compares the five layout values of the argument, which is cast to IStyle without an
	 * instanceof check.
	 */
	@Override
	public boolean equals(Object o) {

		IStyle i = (IStyle) o;

		return	this.getPaddingLeft() == i.getPaddingLeft()
				&& this.getPaddingRight() == i.getPaddingRight()
				&& this.getIndent() == i.getIndent()
				&& this.getAlignment() == i.getAlignment()
				&& this.getLineSpacing() == i.getLineSpacing();

	}

	public IStyle getCopy() {

		return new IStyle(this);
	}

}
