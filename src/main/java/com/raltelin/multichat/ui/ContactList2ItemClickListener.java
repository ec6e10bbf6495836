/*
 * Opens the chat window for a tapped contact row. It fades the row, takes the contact id from the
 * row's holder tag and starts ChatWindowActivity with it.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.raltelin.multichat.util.CommonUtilFunctions;

class ContactList2ItemClickListener implements
		AdapterView.OnItemClickListener {
	final UnifiedContactList2 contactList;

	ContactList2ItemClickListener(UnifiedContactList2 unifiedcontactlist) {
		contactList = unifiedcontactlist;
	}

	public void onItemClick(AdapterView adapterview, View view, int i, long l) {
		CommonUtilFunctions.fadeIn(view, 1.0F, 0.4F);
		// The row's tag must be a ContactViewHolder4, or this cast throws ClassCastException.
		ContactViewHolder4 contactviewholder4 = (ContactViewHolder4) view
				.getTag();
		String s = contactviewholder4.contactId;
		Intent intent = new Intent(contactList.getActivity(), ChatWindowActivity.class);
		// The chat window reads the contact id under this extra key.
		intent.putExtra("szContactId", s);
		contactList.startActivity(intent);
	}
}
