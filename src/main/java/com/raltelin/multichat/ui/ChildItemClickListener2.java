/*
 * Handles a tap on a child row: for group 2 it flips the stored checkbox of the last row reported
 * by isChildSelectable and applies that filter, setting the box and the filter back when the
 * adapter refuses.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

class ChildItemClickListener2 implements
ExpandableListView.OnChildClickListener {

	final ContactFilterAdapter adapter;
	private final int groupPosition;
	private final TextView titleView;

	ChildItemClickListener2(ContactFilterAdapter adapter, int groupPosition, TextView titleView) {
		this.adapter = adapter;
		this.groupPosition = groupPosition;
		this.titleView = titleView;
	}

	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		boolean isChecked;

		// Reads groupIndex and childIndex recorded by isChildSelectable, not the click arguments;
		// taps in other groups change nothing but are still reported as handled.
		if (adapter.groupIndex == 2) {

			// The new state is the opposite of the current one; the flag set next makes
			// ChildCheckedChangeListener, which fires on setChecked, keep childIndex.
			isChecked = (((CheckBox) adapter.checkBoxes
					.get(adapter.childIndex)).isChecked()) ? false : true;

					adapter.programmaticChange = true;

					((CheckBox) adapter.checkBoxes.get(adapter.childIndex))
					.setChecked(isChecked);

					if (!adapter.applyFilterOption(this.groupPosition,
							adapter.childIndex, isChecked, titleView, v,
							null)) {
						((CheckBox) adapter.checkBoxes.get(adapter.childIndex))
						.setChecked(!isChecked ? true : false);
						adapter.applyFilterOption(this.groupPosition,
								adapter.childIndex, !isChecked, titleView, v,
								null);
					}
		}
		return true;
	} 
}
