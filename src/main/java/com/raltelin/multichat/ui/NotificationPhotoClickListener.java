/*
 * Handles a tap on a row's picture. If the notification is unseen it is marked, and then the
 * owner's profile always opens, using the owner's id, picture and type rather than the photo
 * fields.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.view.View;

class NotificationPhotoClickListener implements View.OnClickListener {
	final NotificationCursorAdapter adapter;

	private final NotificationViewHolder holder;
	private final Context context;

	NotificationPhotoClickListener(NotificationCursorAdapter adapter, NotificationViewHolder holder, Context context) {
		this.adapter = adapter;
		this.holder = holder;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		if (!holder.seen) {
			adapter.markRead(holder.realId);
		}
		adapter.openProfile(context, holder, false);
	}
}
