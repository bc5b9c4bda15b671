/*
 * Plain public-field record of a book listing; author is created up front so its fields can be set
 * directly.
 */
package com.velsator.objects;

@SuppressWarnings("nls")
public class OnlineBook {

    public int id;

    public String title;

    public int downloads;

    public OnlineAuthor author = new OnlineAuthor();

    public boolean description;

    public double rate;

    public int comments;

    public String lastComment;

    public int size;

    public String link;
}
