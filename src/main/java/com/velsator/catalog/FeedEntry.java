package com.velsator.catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder for one catalog entry; links starts empty, never null.
 */
public final class FeedEntry {
	public String id;
	public String title;
	public List links = new ArrayList();
	public FeedLink primaryLink;
	public FeedLink secondaryLink;
}
