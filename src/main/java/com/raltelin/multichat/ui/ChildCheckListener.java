/*
 * Forwards a checkbox toggle in a menu child row to ExpandableMenuAdapter.onChildSelected, using
 * the adapter's shared childPosition and suppressChange fields.
 */
package com.raltelin.multichat.ui;

import android.widget.CompoundButton;
import android.widget.TextView;

class ChildCheckListener implements CompoundButton.OnCheckedChangeListener {
	
	ChildCheckListener(final ExpandableMenuAdapter e, final int childPos, final int groupPos, final TextView t) {
		adapter = e;
		childIndex = childPos;
		groupIndex = groupPos;
		label = t;
	}
	final ExpandableMenuAdapter adapter;
	private final int childIndex;
	private final int groupIndex;
	private final TextView label;
	
	@Override
	public void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) { 
		
		// If ChildItemClickListener set suppressChange before toggling the box in code,
		// childPosition already names that row and is kept. Otherwise this row's index is stored.
		// The flag is cleared after every call.
		if(!adapter.suppressChange)
		{
			adapter.childPosition = childIndex;
		}
		adapter.onChildSelected(groupIndex,adapter.childPosition,isChecked,label,null,null);
		adapter.suppressChange = false;
	}

}
