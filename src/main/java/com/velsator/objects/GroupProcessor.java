/*
 * Contract for splitting a list of books into GroupElements groups.
 */
package com.velsator.objects;

import com.velsator.objects.book.Book;

import java.util.List;

public interface GroupProcessor {

	List<GroupElements> processGroup(List<Book> books);
}
