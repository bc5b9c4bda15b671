/*
 * Describes a catalog search: dialog title, label, query URL template and encodings.
 */
package com.velsator.opds;

public class OPDSSearch {
	public String title;
	public String label;
	public String url;
	
	public String inEncoding;
	public String outEncoding;
}
