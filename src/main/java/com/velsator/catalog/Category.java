package com.velsator.catalog;

/**
 * Plain holder for a name and url pair.
 */
public final class Category {
	public String name;
	public String url;
}
