/*
 * Pairs a piece of text with an integer scale that starts at 1.
 */
package com.velsator.layout;

public final class Span {
	public int scale;
	public String text;
	
	public Span() {
		scale = 1;
	}
}
