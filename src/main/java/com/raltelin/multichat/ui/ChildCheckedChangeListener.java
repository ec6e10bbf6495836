/*
 * Reacts to a filter row's checkbox being toggled: it asks the shared adapter to apply the option
 * for the current childIndex and, when the adapter refuses, sets the box back to its previous
 * state.
 */
package com.raltelin.multichat.ui;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

class ChildCheckedChangeListener implements
CompoundButton.OnCheckedChangeListener {

	final ContactFilterAdapter adapter;
	private final int childPosition;
	private final int groupPosition;
	private final TextView titleView;
	private final CheckBox checkBox;

	ChildCheckedChangeListener(ContactFilterAdapter adapter, int childPosition, int groupPosition, TextView titleView,
			CheckBox checkBox) {
		this.adapter = adapter;
		this.childPosition = childPosition;
		this.groupPosition = groupPosition;
		this.titleView = titleView;
		this.checkBox = checkBox;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// A set flag means ChildItemClickListener2 changed the box from code and already chose
		// childIndex, so only a toggle made by the user overwrites it.
		if (!adapter.programmaticChange) {
			adapter.childIndex = childPosition;
		}

		if (!adapter.applyFilterOption(groupPosition,
				adapter.childIndex, isChecked,
				titleView, null, null)) {
			checkBox.setChecked(!isChecked);
		}

		adapter.programmaticChange = false;

	}

}
