/*
 * Listener behind each check box in an ItemList's popup group, keeping the list's selected values
 * in step with the boxes.
 */
package com.velsator.events;

import android.util.Log;

final class SelectItemAction implements Action {
  private final CheckBox checkBox;
  private final SelectItem item;
  private final RowGroup group;
  private ItemList owner;

  SelectItemAction(ItemList owner, CheckBox checkBox2, SelectItem item2, RowGroup rowGroup) {
    this.owner = owner;
    checkBox = checkBox2;
    item = item2;
    group = rowGroup;
  }

  /**
   * When the owner is not multi-choice this behaves as single choice; otherwise the box toggles
   * membership in a multi-choice set.
   */
  @Override
  public final void run() {
    if (!owner.isMultiChoice()) {
      boolean wasSelected = owner.selectedValues.contains(item.value);
      owner.selectedValues.removeAllElements();
      // Casts every row of the group, which holds only CheckBoxes as ItemList builds it.
      for (int i = 0; i < group.getRowCount(); i++)
        ((CheckBox)group.getRow(i)).setChecked(false);
      owner.selectedValues.addElement(item.value);
      checkBox.setChecked(true);
      // Tapping the value that is already chosen leaves the summary alone and skips the submit
      // action; failures there are logged, not thrown.
      if (!wasSelected) {
        owner.refreshSummary();
        try {
          if (owner.submitAction != null)
            owner.submitAction.run();
        } catch (Exception e) {
          Log.e("Select.click", String.valueOf(e.getLocalizedMessage()));
        }
      }
    } else {
      // CheckBox flips its state before running this listener, so isChecked already gives the new
      // state.
      if (checkBox.isChecked()) {
        owner.selectedValues.addElement(item.value);
      } else {
        owner.selectedValues.removeElement(item.value);
      }
      owner.refreshSummary();
    }
  }
}
