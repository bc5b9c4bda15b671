/*
 * Holds seven on/off style flags for a word; two instances are equal only when every flag matches.
 */
package com.velsator.components;

public class WordProperties {
	public boolean bold;
	public boolean italic;
	public boolean underline;
	public boolean strike;
	public boolean sub;
	public boolean sup;
	public boolean link;
	
	@Override
	public boolean equals(Object p) {
		WordProperties prop = (WordProperties)p;
		return 	(prop.bold == bold) && (prop.italic == italic) && (prop.underline == underline) &&
				(prop.strike == strike) && (prop.sub == sub) && (prop.sup == sup) && (prop.link == link);
	}	
}
