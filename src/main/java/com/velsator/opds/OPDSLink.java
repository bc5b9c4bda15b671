/*
 * Holds a feed link's href, MIME type and rel, and sorts the link into a kind by substring checks
 * on the type.
 */
package com.velsator.opds;

public class OPDSLink {
	public static final int OPDS_LINK_URL=1;
	public static final int OPDS_LINK_CATALOG=2;
	public static final int OPDS_LINK_FB2=3;
	public static final int OPDS_LINK_EPUB=4;
	public static final int OPDS_LINK_TXT=5;
	
	public String href;
	public String type;
	public String rel;
	
	public int getType() {
		// Order matters: a null, empty or html type is URL before any other check;
		// "application/atom+xml;profile=opds-catalog" is CATALOG; a type containing both "fb2" and
		// "epub" is FB2; unknown types fall back to URL.
		if (this.type==null||"".equals(this.type)||this.type.indexOf("html")!=-1) {
			return OPDS_LINK_URL;
		}
		if (this.type.indexOf("opds-catalog")!=-1||this.type.indexOf("atom+xml")!=-1) {
			return OPDS_LINK_CATALOG;
		}
		if (this.type.indexOf("fb2")!=-1) {
			return OPDS_LINK_FB2;
		}
		if (this.type.indexOf("epub")!=-1) {
			return OPDS_LINK_EPUB;
		}
		if (this.type.indexOf("txt")!=-1) {
			return OPDS_LINK_TXT;
		}
		return OPDS_LINK_URL;
	}
		
	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		else {
			if (obj instanceof OPDSLink) {
				return (((OPDSLink)obj).href+((OPDSLink)obj).type).equals(this.href+this.type);
			}
			else return false;
		}
	}
	
	@Override
	public int hashCode() {
		return (this.href+this.type).hashCode();
	}
	
	@Override
	public String toString() {
		return href+"["+type+"]";
	}
}
