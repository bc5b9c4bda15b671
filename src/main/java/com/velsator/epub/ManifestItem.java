/*
 * Plain record of one manifest entry, its zipfile url and chapter size.
 */
package com.velsator.epub;

public final class ManifestItem {
    public String id;
    public String href;
    public String mediaType;
    public String url;
    public int size;
}
