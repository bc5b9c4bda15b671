/*
 * Target attached to a word: a note reference by default, or a hyperlink href.
 */
package com.velsator.components;

public class Link
{
    public static final int TYPE_NOTE = 1;
    public static final int TYPE_HREF = 2;
    
    public int type = TYPE_NOTE;
    public String href;
}
