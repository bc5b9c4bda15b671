package com.velsator.catalog;

/**
 * Plain holder for a category's term (name) and label.
 */
public final class Category {
	public String name;
	public String label;
}
