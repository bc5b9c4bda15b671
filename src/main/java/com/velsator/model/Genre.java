/*
 * A genre node keyed by its code, holding a display name, its books and its subgenres, with a link
 * back to its parent.
 */
package com.velsator.model;

import com.velsator.database.entities.Book;

import java.util.ArrayList;
import java.util.List;

public final class Genre {
	
	public Genre(final String code, final String name) {
		this.name = name;
		this.code = code;
	}

	private List books = new ArrayList();
	
	private List subgenres = new ArrayList();
	
	private String name;
	
	private String code;
	
	private Genre parent;
	
	public final List getBooks() {
		return books;
	}
	
	public final void addBook(final Book book) {
		// Duplicates are skipped through contains, which relies on Book.equals.
		if (!books.contains(book)) {
			books.add(book);
		}
	}
	
	public final void addSubgenre(final Genre genre) {
		subgenres.add(genre);
		// Adding to a second parent moves the back link but leaves the genre in the first parent's
		// list.
		genre.parent = this;
	}
	
	public final Genre getParent() {
		return parent;
	}
	
	public final String getCode() {
		return code;
	}
	
	public final String getName() {
		return name;
	}
	
	@Override
	public final boolean equals(final Object target) {
		// Equality rests on the code alone; null gives false.
		return target == null ? false: code.equals(((Genre) target).code);
	}
	
}
