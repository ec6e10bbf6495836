/*
 * Handles a tap on a child row's body. In group 4 it clicks the row's checkbox, so the box's
 * change listener does the work; elsewhere it runs the adapter's child action for this row.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.widget.CheckBox;

class RowClickListener implements View.OnClickListener {
    final DrawerMenuAdapter owner;
	
	RowClickListener(DrawerMenuAdapter adapter, int groupPosition, CheckBox cb, int childPosition) {
      owner = adapter;

		this.groupPosition = groupPosition;
		this.cb = cb;
		this.childPosition = childPosition;
	}

	private final int groupPosition;
	private final int childPosition;
	private final CheckBox cb;

	@Override
	public void onClick(View v) {


		if (groupPosition == 4) {
			cb.performClick();
		} else {
			owner.runChildAction(groupPosition, childPosition);
		}

	}
}
