/*
 * Supplies a list of online books for an int argument, possibly throwing.
 */
package com.velsator.menu.set;

import com.velsator.objects.OnlineBook;

import java.util.List;

public interface BookListExtractor {

	List<OnlineBook> getBooks(int toBookId) throws Exception;
}
