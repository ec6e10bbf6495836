/*
 * Applies a child row's checkbox change through applyChildChange: unless the adapter's ignore flag
 * is set, it first makes this row the selected child, and it flips the box back when the change is
 * refused.
 */
package com.raltelin.multichat.ui;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final DrawerMenuAdapter owner;
	
	CheckChangeListener(DrawerMenuAdapter adapter, int childPosition, int groupPosition, CheckBox cb) {
      owner = adapter;

		this.childPosition = childPosition;
		this.groupPosition = groupPosition;
		this.cb = cb;
	}

	private final int childPosition;
	private final int groupPosition;
	private final CheckBox cb;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (!owner.ignoreCheckChange) {
			owner.selectedChild = childPosition;
		}

		// Revert the box when the change was rejected.
		if (!owner.applyChildChange(groupPosition, owner.selectedChild, isChecked)){
			// On a hide row the flip re-enters this listener with the stored value, which
			// applyChildChange accepts without change.
			cb.setChecked(!isChecked);
		}

		owner.ignoreCheckChange = false;

	}


}
