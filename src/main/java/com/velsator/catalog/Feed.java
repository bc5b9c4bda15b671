/*
 * Holds one catalog entry: its text fields and the lists of links, images, categories and authors,
 * which start empty. The methods read those lists to classify the entry, pick a download link by
 * format through FeedLink.getLinkKind, choose a cover or thumbnail image, and join author names.
 * getFeedType caches its result in type once a link matches.
 */
package com.velsator.catalog;

import java.util.ArrayList;
import java.util.List;

public final class Feed {
	public String id;
	public String content;
	public String language;
	public String summary;
	public String issued;
	public String extent;
    public String title;
    public String format;

	public List links = new ArrayList();
	public List images = new ArrayList();
	public List categories = new ArrayList();
	public List authors = new ArrayList();
	/**
	 * -1 means not classified yet; getFeedType also leaves it at -1 when no link matches, so every
	 * later call scans the links again.
	 */
	private int type = -1;

	public final int getFeedType() {
		// Checks run in priority order: a book format (epub, fb2 or txt) gives 1, else atom+xml
		// gives 0, else html gives 2. For example, links typed "application/atom+xml" and
		// "application/epub+zip" give 1, because the book-format pass runs first.
		if (type == -1 && links.size() > 0) {
            for (FeedLink link : (List<FeedLink>) links) {
                if (link.type != null && (link.type.indexOf("epub") != -1 || link.type.indexOf("fb2") != -1 || link.type.indexOf("txt") != -1)) {
                    type = 1;
                    return type;
                }
            }
            for (FeedLink link : (List<FeedLink>) links) {
                if (link.type != null && link.type.indexOf("atom+xml") != -1) {
                    type = 0;
                    return type;
                }
            }
            for (FeedLink link : (List<FeedLink>) links) {
                if (link.type != null && link.type.indexOf("html") != -1) {
                    type = 2;
                    return type;
                }
            }
        }
		return type;
	}
		
	/**
	 * Returns the first link of kind 3, or null. An OPDS or atom+xml type that also mentions fb2
	 * is kind 2 in getLinkKind, so it is never picked here.
	 */
	public final FeedLink findFb2Link() {
		FeedLink link = null;
		for (int i = 0; i < links.size(); i++) 
		{
			FeedLink feedLink = (FeedLink)links.get(i);
			if (feedLink.getLinkKind() == 3) {	
				link = feedLink;
				break;
			}
		}
		return link;
	}
	
	public final FeedLink findEpubLink() {
		FeedLink link = null;
		for (int i = 0; i < links.size(); i++) 
		{
			FeedLink feedLink = (FeedLink)links.get(i);
			if (feedLink.getLinkKind() == 4) {
				link = feedLink;
				break;
			}
		}
		return link;
	}
	
	public final FeedLink findTxtLink() {
		FeedLink link = null;
		for (int i = 0; i < links.size(); i++) 
		{
			FeedLink feedLink = (FeedLink)links.get(i);
			if (feedLink.getLinkKind() == 5) {
				link = feedLink;
				break;
			}
		}
		return link;
	}
	
	/**
	 * Prefers the last data: image; failing that, the last href containing "thumbnail"; failing
	 * that, the last image. For example, [a.jpg, b-thumbnail.jpg, c.jpg] gives b-thumbnail.jpg,
	 * and an empty list gives null.
	 */
	public final LinkKey findCoverImage() {
		LinkKey key = null;
		boolean ok = false;
		boolean okSmall = false;
        for (LinkKey key2 : (List<LinkKey>) images) {
            if (key2.href.indexOf("data:") != -1) {
                key = key2;
                ok = true;
            } else if (!ok) {
                if (key2.href.indexOf("thumbnail") != -1) {
                    okSmall = true;
                    key = key2;
                } else if (!okSmall) {
                    key = key2;
                }
            }
        }
		return key;
	}
	
	/**
	 * Mirrors findCoverImage but prefers hrefs without "thumbnail". The same list [a.jpg,
	 * b-thumbnail.jpg, c.jpg] gives c.jpg, and the thumbnail is chosen only when every non-data
	 * href is a thumbnail.
	 */
	public final LinkKey findThumbnail() {
		LinkKey key = null;
		boolean ok = false;
		boolean okSmall = false;
        for (LinkKey key2 : (List<LinkKey>) images) {
            if (key2.href.indexOf("data:") != -1) {
                key = key2;
                ok = true;
            } else if (!ok) {
                if (key2.href.indexOf("thumbnail") == -1) {
                    okSmall = true;
                    key = key2;
                } else if (!okSmall) {
                    key = key2;
                }
            }
        }
		return key;
	}
	
	/**
	 * Joins names with ", ", so two authors A and B give "A, B". No authors give an empty string,
	 * and a null name is appended as "null".
	 */
	public final String joinAuthorNames() {
		String str = "";
		for (int i = 0; i < authors.size(); i++) {
            Author author = (Author) authors.get(i);
            str = new StringBuilder(String.valueOf(str)).append(i == 0 ? "" : ", ").append(author.name).toString();
        }
		return str;
	}
}
