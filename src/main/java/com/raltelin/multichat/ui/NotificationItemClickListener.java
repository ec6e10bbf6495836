/*
 * Handles a tap on a whole notification row. An unseen row is first marked through the adapter.
 * Then type P opens the photo, F opens the post and U opens a profile, matched in any case; other
 * types are only marked.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.view.View;

class NotificationItemClickListener implements View.OnClickListener {
	final NotificationCursorAdapter adapter;

	private final NotificationViewHolder holder;
	private final Context context;

	NotificationItemClickListener(NotificationCursorAdapter adapter, NotificationViewHolder holder, Context context) {
		this.adapter = adapter;
		this.holder = holder;
		this.context = context;
	}

	@Override
	public void onClick(View source) {
		if (!holder.seen) {
			adapter.markRead(holder.realId);
		}
		if (holder.type.equalsIgnoreCase("P")) {
			adapter.openPhoto(context, holder);
		} else if (holder.type.equalsIgnoreCase("F")) {
			adapter.openPost(context, holder);
		} else if (holder.type.equalsIgnoreCase("U")) {
			adapter.openProfile(context, holder, true);
		}

	}
}
