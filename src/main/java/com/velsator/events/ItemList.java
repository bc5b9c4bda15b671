/*
 * Row presenting a choice among labelled values. A touch builds a fresh RowGroup with one CheckBox
 * per item, checked where its value is among the selected values, and opens it on the host. Each
 * box's SelectItemAction updates the selected values, refreshes the subtitle summary and may run
 * the submit action.
 */
package com.velsator.events;

import com.velsator.epub.EpubException;
import com.velsator.reader.ReaderView;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONException;

public final class ItemList extends LabeledItemView {
  private Vector items = new Vector();
  Vector selectedValues = new Vector();
  public Action defaultAction;
  Action submitAction;
  private ReaderView host;
  private boolean multiChoice;

  public ItemList(ReaderView host2) {
    host = host2;
    setShowArrow(true);
  }

  final void refreshSummary() {
    // Joins the labels of selected items in item order, not selection order: items A=1, B=2 and
    // C=3 with selected values 3 and 1 give "A, C".
    String summary = "";
    for (int i = 0; i < items.size(); i++) {
      if (selectedValues.contains(((SelectItem)items.elementAt(i)).value))
        summary = summary + ("".equals(summary) ? "" : ", ") +
            ((SelectItem)items.elementAt(i)).label; 
    }
    setSubtitle(summary);
  }

  /**
   * Returns the earliest added value, or null when none is selected.
   */
  public final Object getFirstSelected() {
    return selectedValues.size() > 0 ? selectedValues.elementAt(0) : null;
  }

  @Override
  public final void onTouch(int mx, int my) throws EpubException, IOException,
      IllegalAccessException, InstantiationException, JSONException {
    setSelected(false);
    super.onTouch(mx, my);
    RowGroup rowGroup = new RowGroup(host);
    rowGroup.setTitle(getTitle());
    if (defaultAction != null) {
      rowGroup.setListener(defaultAction);
    } else {
      rowGroup.setListener(new ForwardingAction(this));
    }
    for (int i = 0; i < items.size(); i++) {
      SelectItem item = (SelectItem)items.elementAt(i);
      CheckBox checkBox = new CheckBox();
      checkBox.setTitle(item.label);
      if (selectedValues.contains(item.value)) {
        checkBox.setChecked(true);
      } else {
        checkBox.setChecked(false);
      }
      checkBox.setListener(new SelectItemAction(this, checkBox, item, rowGroup));
      rowGroup.addRow(checkBox);
    }
    host.openGroup(rowGroup);
  }

  public final void setSubmitAction(Action submitAction2) {
    submitAction = submitAction2;
  }

  public final void addSelected(Object val) {
    // No duplicate check is made; values are matched with equals when the summary and the boxes
    // are built.
    selectedValues.addElement(val);
    refreshSummary();
  }

  public final void addItem(String label, Object val) {
    items.addElement(new SelectItem(this, label, val));
  }

  public final boolean isMultiChoice() {
    return multiChoice;
  }

  public final void setSingleChoice() {
    multiChoice = false;
  }
}
