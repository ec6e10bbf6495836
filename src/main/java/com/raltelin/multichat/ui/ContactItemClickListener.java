/*
 * Handles a tap on a search result by reading the ids that ContactAdapter stored in the row's
 * holder and starting ProfileActivity with them as extras, using the context returned by
 * CommonUtilFunctions.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.raltelin.multichat.util.CommonUtilFunctions;

/**
 * Opens the profile of the clicked contact
 */
class ContactItemClickListener implements AdapterView.OnItemClickListener {
	final SearchActivity activity;

	ContactItemClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		ContactViewHolder2 holderView = (ContactViewHolder2) view.getTag();
		// Views without a holder tag are ignored.
		if (holderView != null) {
			Intent theIntent = new Intent();
			theIntent.putExtra("szContactId", holderView.contactId);
			theIntent.putExtra("szUserPicId", holderView.pictureId);
			theIntent.putExtra("szUserType", "U");

			// Service "6" is passed through unchanged; any other service id is sent as "5".
			if (holderView.serviceId.equals(String.valueOf(6))) {
				theIntent.putExtra("szServiceId", String.valueOf(6));
			} else {
				theIntent.putExtra("szServiceId", String.valueOf(5));
			}

			theIntent.setClass(CommonUtilFunctions.getContext(),
					ProfileActivity.class);

			// start the contact profile activity
			CommonUtilFunctions.getContext().startActivity(theIntent);
		}
	}
}
