/*
 * Holds one parsed feed page: title, id, date, optional search and next-page links, and its
 * entries.
 */
package com.velsator.opds;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OPDSRoot {
	public String title;
	public String id;
	public Date date;
	
	public OPDSLink search;
	public OPDSLink next;
	
	public List<OPDSEntry> entries = new ArrayList<OPDSEntry>();
	
	public OPDSEntry getEntry(int i) {
		return entries.get(i);
	}
}
