/*
 * Opens ProfileActivity for the contact shown in a feed row. It passes the holder's contact id and
 * user type, and the adapter's type as the service id.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;

import com.raltelin.multichat.util.CommonUtilFunctions;

class FeedProfileClickListener implements View.OnClickListener {
	private final FeedViewHolder holder;

	FeedProfileClickListener(final FeedAdapter feedAdapter, final FeedViewHolder viewHolder) {
		adapter = feedAdapter;
		holder = viewHolder;
	}

	final FeedAdapter adapter;
	
	@Override
	public void onClick(final View v) {
		Intent profileIntent = new Intent();
		profileIntent.putExtra("szContactId", holder.contactId);
		profileIntent.putExtra("szServiceId", adapter.type.toString());
		profileIntent.putExtra("szUserType", holder.userType);
		profileIntent.setClass(CommonUtilFunctions.getContext(), ProfileActivity.class);
		// The row fades from 0.4 to full opacity as visual feedback before the profile activity
		// starts.
		CommonUtilFunctions.fadeIn(v, 0.4f, 1.0f);//fade in the background
		CommonUtilFunctions.getContext().startActivity(profileIntent);
	}
}
