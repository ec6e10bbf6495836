/*
 * Makes the menu child row layout it was created for non-checkable when that layout is clicked.
 * getChildView attaches a new instance on each bind.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class LayoutClickListener implements View.OnClickListener {
	
	final ExpandableMenuAdapter adapter;
	private final CheckableLinearLayout layout;

	LayoutClickListener(final ExpandableMenuAdapter expandableMenuAdapter, final CheckableLinearLayout clickedLayout) {
		adapter = expandableMenuAdapter;
		layout = clickedLayout;
	}

	@Override
	public void onClick(final View v) {
		layout.setCheckable(false);
	}
}
