/*
 * Records on UnifiedContactList that a group was collapsed; nothing here sets the flag back to
 * false.
 */
package com.raltelin.multichat.ui;

import android.widget.ExpandableListView;

class ContactListGroupCollapseListener implements
		ExpandableListView.OnGroupCollapseListener {
	final UnifiedContactList contactList;

	ContactListGroupCollapseListener(UnifiedContactList unifiedcontactlist) {
		contactList = unifiedcontactlist;
	}

	public void onGroupCollapse(int i) {
		contactList.collapsed = true;
	}
}
