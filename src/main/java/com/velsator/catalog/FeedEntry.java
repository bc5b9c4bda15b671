package com.velsator.catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder for one catalog page: its entries (never null), next-page and search links.
 */
public final class FeedEntry {
	public String id;
	public String title;
	public List entries = new ArrayList();
	public FeedLink nextLink;
	public FeedLink searchLink;
}
