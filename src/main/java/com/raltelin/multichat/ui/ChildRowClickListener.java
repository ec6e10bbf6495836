/*
 * Forwards a click on a whole group 2 row to its checkbox, so the checkbox listeners run as for a
 * direct tap, then marks the row layout as not checkable.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.widget.CheckBox;

class ChildRowClickListener implements View.OnClickListener { 

	final ContactFilterAdapter adapter;
	private final int groupPosition;
	private final CheckBox checkBox;
	private final CheckableLinearLayout layout;

	ChildRowClickListener(ContactFilterAdapter adapter, int groupPosition, CheckBox checkBox, CheckableLinearLayout layout) {
		this.adapter = adapter;
		this.groupPosition = groupPosition;
		this.checkBox = checkBox;
		this.layout = layout;
	}

	public void onClick(View v) {
		if(this.groupPosition == 2) {
			checkBox.performClick();
		}

		layout.setCheckable(false);
	}

}
