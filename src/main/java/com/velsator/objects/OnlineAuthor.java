/*
 * Plain public-field record of an author: id, name and a book count.
 */
package com.velsator.objects;

@SuppressWarnings("nls")
public class OnlineAuthor {

	public int id;
	
	public int books;
	
	public String name;
}
