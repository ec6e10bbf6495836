/*
 * Toggles the checkbox at the adapter's selectedChild when any child of the list is clicked, and
 * always reports the click as handled. Setting the ignore flag keeps CheckChangeListener from
 * moving selectedChild during the flip. The change is then applied through applyChildChange for
 * the group given at construction, and undone on the box and in the adapter if refused.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

class ChildClickListener2 implements ExpandableListView.OnChildClickListener {
   final DrawerMenuAdapter owner;

   ChildClickListener2(DrawerMenuAdapter adapter, int groupPosition) {
      owner = adapter;

	   this.groupIndex = groupPosition;
   }

	private final int groupIndex;

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition,
								final int childPosition,
										final long id) {

		boolean newValue = !((CheckBox) owner.checkBoxes
				.get(owner.selectedChild)).isChecked();

		owner.ignoreCheckChange = true;
		((CheckBox) owner.checkBoxes.get(owner.selectedChild)).setChecked(
				newValue);
		if (!owner.applyChildChange(groupIndex, owner.selectedChild,
									newValue)) {
			((CheckBox) owner.checkBoxes.get(owner.selectedChild)).setChecked(
					!newValue);
			owner.applyChildChange(groupIndex, owner.selectedChild,
									!newValue);
		}

		return true;
	}


}
