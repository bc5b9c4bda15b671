/*
 * Holds a name together with a list, returning both exactly as passed to the constructor.
 */
package com.velsator.model;

import java.util.List;

public final class NamedList {
    private String name;
    private List items;

    public NamedList(String nm, List lst) {
        name = nm;
        items = lst;
    }

    public String getName() {
        return name;
    }

    public List getItems() {
        return items;
    }
}
