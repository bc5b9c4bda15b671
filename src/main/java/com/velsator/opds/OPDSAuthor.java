/*
 * Plain holder for an OPDS author's name, email and url.
 */
package com.velsator.opds;

public class OPDSAuthor {
	public String email;
	public String name;
	public String url;
}
