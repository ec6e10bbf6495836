/*
 * Opens LikeListActivity for a feed row.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

class FeedLikeClickListener2 implements View.OnClickListener
{
	private final FeedViewHolder2 viewHolder;
	private final Context context;
	final FeedCursorAdapter adapter;
	
	FeedLikeClickListener2(FeedCursorAdapter adapter, FeedViewHolder2 holder, Context context)
	{
		this.adapter = adapter;
		this.viewHolder = holder;
		this.context = context;
	}

	@Override
	public void onClick(View v)
	{
		// Sends type 1, an empty comment id and a likes count of 0. The user and feed ids are read
		// from the holder at click time, and userId carries the feedwallowner value.
		Intent likeListIntent = new Intent();
		likeListIntent.putExtra("type", 1);
		likeListIntent.putExtra("commentId", "");
		likeListIntent.putExtra("userId", viewHolder.userId);
		likeListIntent.putExtra("feedId", viewHolder.feedId);
		likeListIntent.putExtra("likesCount", 0);
		
		likeListIntent.setClass(context,LikeListActivity.class);
		context.startActivity(likeListIntent);		
	}
}
