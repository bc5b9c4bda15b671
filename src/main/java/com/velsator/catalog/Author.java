/*
 * Plain holder for one author's name, email and URI.
 */
package com.velsator.catalog;

public final class Author {
	public String name;
	public String email;
	public String uri;
}
