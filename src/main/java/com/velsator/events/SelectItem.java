/*
 * One labelled value offered by an ItemList; the value is what gets selected.
 */
package com.velsator.events;

final class SelectItem {
  public String label;
  public Object value;
  private ItemList owner;

  public SelectItem(ItemList owner, String label2, Object value2) {
    this.owner = owner;
    label = label2;
    value = value2;
  }
}
