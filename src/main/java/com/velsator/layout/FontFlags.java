/*
 * Holds seven on/off text-style flags; equals matches another FontFlags only when all seven agree,
 * and it casts the argument without checking it.
 */
package com.velsator.layout;

public final class FontFlags {
	public boolean bold;
	public boolean italic;
	public boolean underline;
	public boolean strike;
	public boolean superscript;
	public boolean subscript;
	public boolean link;
	
	public boolean equals(Object obj) {
		final FontFlags styleFlags = (FontFlags) obj;
		
		return styleFlags.bold  == bold && 
			   styleFlags.italic == italic && 
			   styleFlags.underline == underline && 
			   styleFlags.strike == strike && 
			   styleFlags.superscript == superscript && 
			   styleFlags.subscript == subscript && 
			   styleFlags.link == link;
	}
}
