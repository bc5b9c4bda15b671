package com.velsator.opds;

/**
 * Category term and label from an OPDS feed.
 */
public class OPDSCategory {
	public String term;
	public String label;
}
