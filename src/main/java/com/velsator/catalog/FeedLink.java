package com.velsator.catalog;

public final class FeedLink {
	public String href;
	public String type;
	public String rel;

	/**
	 * Missing, empty or html types give 1. Catalog types (opds-catalog or atom+xml) are checked
	 * before formats and give 2; otherwise fb2 gives 3, epub 4, txt 5, and anything else 1.
	 */
	public final int getLinkKind() {
		return type != null && !"".equals(type) && type.indexOf("html") == -1 ? type.indexOf("opds-catalog") != -1 || type.indexOf("atom+xml") != -1 ? 2 : type.indexOf("fb2") != -1 ? 3 : type.indexOf("epub") != -1 ? 4 : type.indexOf("txt") != -1 ? 5 : 1 : 1;
	}

	@Override
    public final boolean equals(Object object) {
		// Equality and hashCode both use href concatenated with type, so rel is ignored. A null
		// field joins as "null", so href "ab" with type null equals href "a" with type "bnull".
		if (object != null && object instanceof FeedLink) {
			return new StringBuilder(String.valueOf(((FeedLink) object).href)).append(((FeedLink) object).type).toString().equals(new StringBuilder(String.valueOf(href)).append(type).toString());
		}
		return false;
	}
	
	@Override
    public final int hashCode() {
		return new StringBuilder(String.valueOf(href)).append(type).toString().hashCode();
	}
	
	@Override
    public final String toString() {
		return new StringBuilder(String.valueOf(href)).append("[").append(type).append("]").toString();
	}
}
