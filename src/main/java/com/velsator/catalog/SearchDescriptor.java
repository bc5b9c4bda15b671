/*
 * Plain holder for a search template, its title, its description and its encodings.
 */
package com.velsator.catalog;

public final class SearchDescriptor {
	public String outputEncoding;
	public String template;
	public String title;
	public String description;
	public String inputEncoding;
}
