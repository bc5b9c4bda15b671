/*
 * Ordered list of rows shown as one screen. Adding a row gives it the group's width and a back
 * reference, then lays all rows out top to bottom from the offset. Touches and selections are
 * routed by finding the row whose vertical span contains the y coordinate. The first width comes
 * from the host view.
 */
package com.velsator.events;

import com.velsator.epub.EpubException;
import com.velsator.reader.ReaderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public final class RowGroup {
  private int totalHeight;
  private List rows = new ArrayList();
  private Action listener;
  private int width;
  private String title;
  private String subtitle;
  private int offset = 0;
  private ListRow selectedRow;
  private int selectedIndex = -1;

  public RowGroup(ReaderView host) {
    // Replaced by the layout on the first addRow.
    totalHeight = 2;
    width = host.getWidth2();
  }

  private void layoutRows() {
    // Each row starts where the previous one's bottom, separator included, ends: offset 0 and
    // heights 40 and 40 give tops 0 and 41 and a total height of 82.
    int currentY = offset;
    totalHeight = 0;
    for (int i = 0; i < rows.size(); i++) {
      ListRow row = (ListRow)rows.get(i);
      row.setTop(currentY);
      currentY += row.getBottom(); // height + 1;
      totalHeight += row.getBottom();
    }
  }

  public final String getSubtitle() {
    return subtitle;
  }

  public final void setWidth(int width2) {
    width = width2;
    for (int i = 0; i < getRowCount(); i++) {
      getRow(i).setWidth(width2);
    }
  }

  public final void dispatchTouch(int mx, int my) throws EpubException, IOException,
      IllegalAccessException, InstantiationException, JSONException {
    for (int i = 0; i < rows.size(); i++) {
      ListRow row = (ListRow)rows.get(i);
      // Bounds are exclusive, so a row at top 41 with bottom 41 takes y from 42 to 81; only the
      // first match gets the touch.
      if (my > row.getTop() && my < row.getTop() + row.getBottom()) {
        row.onTouch(mx, my);
        break;
      }
    }
  }

  public final void setListener(Action listener2) {
    listener = listener2;
  }

  protected final void setSelectedRow(ListRow row) {
    selectedRow = row;
  }

  public final void setSubtitle(String subtitle2) {
    subtitle = subtitle2;
  }

  public final String getTitle() {
    return title;
  }

  public final void setOffset(int offset2) {
    offset = offset2;
    layoutRows();
  }

  public final void addRow(ListRow row) {
    row.setWidth(width);
    row.setGroup(this);
    rows.add(row);
    layoutRows();
  }

  public final void setTitle(String title2) {
    title = title2;
  }

  public final ListRow getSelectedRow() {
    return selectedRow;
  }

  public final ListRow getRow(int index) {
    return (ListRow)rows.get(index);
  }

  public final void removeRow(ListRow row) {
    // Only addRow and setOffset recompute positions; removing a row leaves the remaining rows at
    // their old tops.
    rows.remove(row);
  }

  public final int getTotalHeight() {
    return totalHeight;
  }

  public final void selectRowAt(int my) {
    for (int i = 0; i < rows.size(); i++) {
      ListRow row = (ListRow)rows.get(i);
      if (my > row.getTop() && my < row.getTop() + row.getBottom()) {
        row.setSelected(true);
        // Assigned even for a disabled row, which setSelected leaves unmarked.
        selectedRow = row;
        break;
      }
    }
  }

  public final boolean containsRow(ListRow row) {
    return rows.contains(row);
  }

  public final Action getListener() {
    return listener;
  }

  public final int getOffset() {
    return offset;
  }

  public final int getRowCount() {
    return rows.size();
  }

  public final void clearSelection() {
    if (selectedRow != null) {
      // The row re-registers itself during setSelected, so selectedRow still refers to it
      // afterwards.
      selectedRow.setSelected(false);
    }
  }

  public final void refreshRows() {
    for (int i = 0; i < getRowCount(); i++) {
      getRow(i).refresh();
    }
  }
}
