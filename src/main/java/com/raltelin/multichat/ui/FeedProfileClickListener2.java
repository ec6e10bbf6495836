/*
 * Opens ProfileActivity for the wall owner whose id and type were captured when the listener was
 * built.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

class FeedProfileClickListener2 implements View.OnClickListener
{
	private final String contactId;
	private final String userType;
	private final Context context;
	final FeedCursorAdapter adapter;
	
	FeedProfileClickListener2(FeedCursorAdapter adapter, String wallOwnerId, String wallOwnerType, Context context)
	{
		this.adapter = adapter;
		this.contactId = wallOwnerId;
		this.userType = wallOwnerType;
		this.context = context;
	}

	@Override
	public void onClick(View v)
	{
		Intent profileIntent = new Intent();
		profileIntent.putExtra("szContactId", contactId);
		// The service is read from the adapter at click time, so it is the network string of the
		// most recently bound row.
		profileIntent.putExtra("szServiceId",adapter.network);
		profileIntent.putExtra("szUserType",userType);
		
		profileIntent.setClass(context, ProfileActivity.class);
		
		context.startActivity(profileIntent);
	}
}
