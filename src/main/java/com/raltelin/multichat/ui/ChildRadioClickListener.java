/*
 * Applies a radio row's option when its button is clicked, then tells the adapter the group
 * changed and clears the programmatic-change flag.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.widget.TextView;

class ChildRadioClickListener implements View.OnClickListener {

	final ContactFilterAdapter adapter;
	private final int childPosition;
	private final int groupPosition;
	private final TextView titleView;

	ChildRadioClickListener(ContactFilterAdapter adapter, int childPosition, int groupPosition, TextView titleView) {
		this.adapter = adapter;
		this.childPosition = childPosition;
		this.groupPosition = groupPosition;
		this.titleView = titleView;
	}

	public void onClick(View v) {

		if (!adapter.programmaticChange) {
			adapter.childIndex = childPosition;
		}
		// Passes its own childPosition with a checked state of false, and the accept or refuse
		// result is not acted on.
		adapter.applyFilterOption(groupPosition, childPosition, false,
				titleView, v, null);

		adapter.onGroupStateChanged(groupPosition);
		adapter.programmaticChange = false;

	}

}
