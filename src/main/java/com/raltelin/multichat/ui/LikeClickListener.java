/*
 * Opens LikeListActivity for the bound feed row. It passes type 1, an empty comment id, the author
 * and feed ids read from the holder at click time, and a likes count of 0.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

class LikeClickListener implements View.OnClickListener {
	final FeedCursorAdapter2 adapter;

	private final FeedViewHolder3 holder;
	private final Context context;

	LikeClickListener(FeedCursorAdapter2 adapter, FeedViewHolder3 holder, Context context) {
		this.adapter = adapter;
		this.holder = holder;
		this.context = context;
	}

	@Override
	public void onClick(View v) {

		Intent i = new Intent();
		i.putExtra("type", 1);
		i.putExtra("commentId", "");
		i.putExtra("userId", holder.userId);
		i.putExtra("feedId", holder.feedId);
		i.putExtra("likesCount", 0);
		i.setClass(context, LikeListActivity.class);

		context.startActivity(i);
	}

}
