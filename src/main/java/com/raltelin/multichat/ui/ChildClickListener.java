/*
 * Handles a tap on a menu child row's radio button by reporting the child, then its group, to the
 * adapter.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.widget.TextView;

class ChildClickListener implements View.OnClickListener {
	
	
	ChildClickListener(final ExpandableMenuAdapter e, final int childPos, final int groupPos, final TextView t) {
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
	public void onClick(final View cl) 
	{			
		// childPosition is left alone while a toggle made by code is in progress. suppressChange
		// is reset only after both adapter calls.
		if(!adapter.suppressChange)
		{
			adapter.childPosition = childIndex;
		}
		adapter.onChildSelected(groupIndex,childIndex,false,label,cl,null);
		adapter.onGroupSelected(groupIndex);
		adapter.suppressChange = false;
	}
}
