package com.velsator.library;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the library's groups, the rows of the groups table that BookLibrary.loadAll reads.
 */
public final class LibraryContext {

	/**
	 * The single instance, created when the class loads.
	 */
	private static final LibraryContext instance = new LibraryContext();

	private List groups = new ArrayList();

	public static LibraryContext getInstance() {
		return instance;
	}

	/**
	 * Returns the live list, so callers see later in-place changes.
	 */
	public List getGroups() {
		return groups;
	}

	/**
	 * Package-private, so only code in this package replaces the list.
	 */
	final void setGroups(List groups) {
		this.groups = groups;
	}
}
