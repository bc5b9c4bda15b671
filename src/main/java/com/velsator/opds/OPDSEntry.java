/*
 * Holds one parsed OPDS feed entry and works out, from its links and icons, what the entry is and
 * where its book, next feed, web page, cover and thumbnail are. The link getters rely on
 * OPDSLink.getType and return the first match in list order, or null. getBookLink prefers FB2,
 * then EPUB, then TXT. getType caches its answer, so links added after a call that found a type do
 * not change it.
 */
package com.velsator.opds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OPDSEntry {
	
	/**
	 * Results of getType; -1 means no type has been decided yet.
	 */
	public static final int OPDS_ENTRY=0;
	public static final int OPDS_BOOK=1;
	public static final int OPDS_HREF=2;
	
	private int type=-1;
	
	public List<OPDSLink> links=new ArrayList<OPDSLink>();
	public List<OPDSIcon> icons=new ArrayList<OPDSIcon>();
	public List<OPDSCategory> categories=new ArrayList<OPDSCategory>();
	public List<OPDSAuthor> authors=new ArrayList<OPDSAuthor>();
	
	public String id;
	public String title;
	public String summary;
	public String content;
	public String lang;
	public String issued;
	public String extent;
	public String format;
	
	/**
	 * Computed once and cached; stays -1 if no link matches. Book formats win over atom feeds, and
	 * feeds win over html. Links with a null type are skipped.
	 */
	public int getType() {
		if (type==-1&&links.size()>0) {
			for (Iterator<OPDSLink> i=links.iterator();i.hasNext();) {
				OPDSLink link=i.next();
				if (link.type==null) continue;
				// These are substring checks, so a type such as "application/epub+zip" counts as a
				// book.
				if (link.type.indexOf("epub")!=-1
						||link.type.indexOf("fb2")!=-1
						||link.type.indexOf("txt")!=-1) {
					type=OPDS_BOOK;
					break;
				}
			}
			if (type==-1) {
				for (Iterator<OPDSLink> i=links.iterator();i.hasNext();) {
					OPDSLink link=i.next();
					if (link.type==null) continue;
					if (link.type.indexOf("atom+xml")!=-1) {
						type=OPDS_ENTRY;
						break;
					}
				}
				if (type==-1) {
					for (Iterator<OPDSLink> i=links.iterator();i.hasNext();) {
						OPDSLink link=i.next();
						if (link.type==null) continue;
						if (link.type.indexOf("html")!=-1) {
							type=OPDS_HREF;
							break;
						}
					}
				}
			}
		}
		return type;
	}
	
	public OPDSLink getForwardLink() {
		for (Iterator<OPDSLink> i=links.iterator();i.hasNext();) {
			OPDSLink link=i.next();
			if (link.getType()==OPDSLink.OPDS_LINK_CATALOG) return link;
		}
		return null;
	}
	
	public OPDSLink getHrefLink() {
		for (Iterator<OPDSLink> i=links.iterator();i.hasNext();) {
			OPDSLink link=i.next();
			if (link.getType()==OPDSLink.OPDS_LINK_URL) return link;
		}
		return null;
	}
	
	public OPDSLink getFB2Link() {
		for (int i=0;i<links.size();i++) {
			OPDSLink link=links.get(i);
			if (link.getType()==OPDSLink.OPDS_LINK_FB2) return link;
		}
		return null;
	}
	
	public OPDSLink getEPUBLink() {
		for (int i=0;i<links.size();i++) {
			OPDSLink link=links.get(i);
			if (link.getType()==OPDSLink.OPDS_LINK_EPUB) return link;
		}
		return null;
	}
	
	public OPDSLink getTXTLink() {
		for (int i=0;i<links.size();i++) {
			OPDSLink link=links.get(i);
			if (link.getType()==OPDSLink.OPDS_LINK_TXT) return link;
		}
		return null;
	}
	
	/**
	 * Any "data:" icon wins, and the last one seen is kept; otherwise the last icon whose href
	 * contains "thumbnail"; otherwise the last icon. A null href throws.
	 */
	public OPDSIcon getThumbnail() {
		OPDSIcon result=null;
		boolean dataFound=false;
		boolean thumbFound=false;
		for (Iterator<OPDSIcon> i=icons.iterator();i.hasNext();) {
			OPDSIcon icon=i.next();
			if (icon.href.indexOf("data:")!=-1) {
				dataFound=true;
				result=icon;
				continue;
			}
			if (!dataFound) {
				if (icon.href.indexOf("thumbnail")!=-1) {
					thumbFound=true;
					result=icon;
					continue;
				}
				if (!thumbFound) {
					result=icon;
				}
			}
		}
		return result;
	}
	
	/**
	 * Mirrors getThumbnail: "data:" icons win, then the last icon without "thumbnail", then the
	 * last icon. For example, [".../thumbnail/1", ".../cover/1"] gives the cover, and
	 * [".../thumbnail/1"] alone gives that thumbnail.
	 */
	public OPDSIcon getCover() {
		OPDSIcon result=null;
		boolean dataFound=false;
		boolean coverFound=false;
		for (Iterator<OPDSIcon> i=icons.iterator();i.hasNext();) {
			OPDSIcon icon=i.next();
			if (icon.href.indexOf("data:")!=-1) {
				dataFound=true;
				result=icon;
				continue;
			}
			if (!dataFound) {
				if (icon.href.indexOf("thumbnail")==-1) {
					coverFound=true;
					result=icon;
					continue;
				}
				if (!coverFound) {
					result=icon;
				}
			}
		}
		return result;
	}
	
	/**
	 * Names are joined with ", "; no authors gives "", and a null name appears as "null".
	 */
	public String getAuthorString() {
		String s="";
		for (int j=0;j<authors.size();j++) {
			OPDSAuthor a=authors.get(j);
			s+=(j==0?"":", ");
			s+=a.name;
		}
		return s;
	}
	
	public String getBookLink() {
		// Each chosen getter is called twice, so the links are scanned again; returns null when
		// there is no FB2, EPUB or TXT link.
		return getFB2Link()!=null?getFB2Link().href:getEPUBLink()!=null?getEPUBLink().href:getTXTLink()!=null?getTXTLink().href:null;
	}
}
