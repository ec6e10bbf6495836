/*
 * Handles taps on child rows of the expandable menu list. Only group 2 rows react, by flipping
 * their checkbox.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

class ChildItemClickListener implements ExpandableListView.OnChildClickListener {
	
	ChildItemClickListener(final ExpandableMenuAdapter e, final int groupPos, final TextView t) {
		adapter = e;
		groupIndex = groupPos;
		label = t;
	}
	final ExpandableMenuAdapter adapter;
	private final int groupIndex;
	private final TextView label;
	
	@Override
	public boolean onChildClick(final ExpandableListView parent, final View cl, final int groupPosition,
			final int childPosition, final long id) 
	{	
		// The group and child used here come from the adapter fields that isChildSelectable sets,
		// not from this callback's arguments. The row's box is looked up in cbArray by that child
		// position.
		if(adapter.groupPosition == 2)
		{
				
				boolean isChecked = ((CheckBox)adapter.cbArray.get(adapter.childPosition)).isChecked();
				isChecked = !isChecked;
								
				// suppressChange is set first so that the ChildCheckListener fired by setChecked
				// keeps childPosition instead of writing its own index into it.
				adapter.suppressChange = true;
				
				((CheckBox)adapter.cbArray.get(adapter.childPosition)).setChecked(isChecked);	
				
				adapter.onChildSelected(groupIndex,adapter.childPosition,false,label,cl,null);
				
				return true;
			
		}		
		// True is returned on both paths, so the list always treats the click as handled.
		return true;
	}	
}
