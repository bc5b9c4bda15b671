/*
 * Holds an icon's href and MIME type, set directly or copied from an OPDSLink.
 */
package com.velsator.opds;

public class OPDSIcon {
	public OPDSIcon(String href,String type) {
		this.href=href;
		this.type=type;
	}
	
	public OPDSIcon(OPDSLink link) {
		this.href=link.href;
		this.type=link.type;
	}
	
	public String href;
	public String type;
	
	/**
	 * Equal to another OPDSIcon with the same href+type.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		else {
			if (obj instanceof OPDSIcon) {
				return (((OPDSIcon)obj).href+((OPDSIcon)obj).type).equals(this.href+this.type);
			}
			else return false;
		}
	}
	
	/**
	 * Hashes the same href+type string that equals compares, which keeps the two consistent; a
	 * null field becomes "null".
	 */
	@Override
	public int hashCode() {
		return (this.href+this.type).hashCode();
	}
}
