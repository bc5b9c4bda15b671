/*
 * One manifest entry of an EPUB archive, with its location and size.
 */
package com.velsator.source.epub;

public class EPUBFile {
	public String id;
	public String href;
	public String path;
	public String mediaType;
	public int size;

	public boolean equals(EPUBFile c) {
		return c.id.equals( id );
	}
}
