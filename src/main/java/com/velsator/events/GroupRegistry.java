/*
 * Keeps row groups by name; registering returns the group previously held under that name, or
 * null.
 */
package com.velsator.events;

import java.util.HashMap;

public final class GroupRegistry {
  private HashMap map;

  public GroupRegistry() {
    map = new HashMap();
  }

  public final RowGroup find(String name) {
    return (RowGroup)map.get(name);
  }

  public final RowGroup register(String name, RowGroup group) {
    return (RowGroup)map.put(name, group);
  }
}
