/*
 * Opens PostActivity for a feed row. The post id, author id and service id are passed as extras,
 * and they are read from the shared holder when the click happens, so they match whatever row the
 * holder was last bound to.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

class CommentClickListener implements View.OnClickListener {
	final FeedCursorAdapter2 adapter;

	private final Context context;
	private final FeedViewHolder3 holder;

	CommentClickListener(FeedCursorAdapter2 adapter, Context context, FeedViewHolder3 holder) {
		this.adapter = adapter;
		this.context = context;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {

		Intent i = new Intent(context, PostActivity.class);
		i.putExtra("szPostId", holder.feedId);
		i.putExtra("szFeedUserId", holder.userId);
		i.putExtra("szUserService", holder.serviceId);
		context.startActivity(i);
	}

}
