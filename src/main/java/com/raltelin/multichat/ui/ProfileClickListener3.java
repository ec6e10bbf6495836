/*
 * Opens ProfileActivity for the user id captured when the listener was created; in bindView that
 * is the row's wall-owner id, which may be null. The service extra is always the byte 6, whatever
 * network the row came from.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

class ProfileClickListener3 implements View.OnClickListener {
	final FeedCursorAdapter2 adapter;

	private final String userId;
	private final Context context;

	ProfileClickListener3(FeedCursorAdapter2 adapter, String userId, Context context) {
		this.adapter = adapter;
		this.userId = userId;
		this.context = context;
	}

	@Override
	public void onClick(View v) {

		Intent i = new Intent();

		i.putExtra("szContactId", userId);
		i.putExtra("szServiceId", (byte) 6);
		i.setClass(context, ProfileActivity.class);

		context.startActivity(i);
	}

}
