/*
 * Opens PostActivity for a feed row, passing the holder's post id, user id and service as extras.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

class FeedCommentClickListener implements View.OnClickListener
{
	final FeedCursorAdapter adapter;
	private final Context context;
	private final FeedViewHolder2 viewHolder;
	
	FeedCommentClickListener(FeedCursorAdapter adapter, Context context, FeedViewHolder2 holder)
	{
		this.adapter = adapter;
		this.context = context;
		this.viewHolder = holder;
	}
	
	
	@Override
	public void onClick(View v)
	{
		// The holder is read at click time, so a recycled row sends its latest bind's values. Its
		// userId is what bindView copied from the feedwallowner column.
		Intent commentsIntent = new Intent(context,PostActivity.class);
		commentsIntent.putExtra("szPostId", viewHolder.feedId);
		commentsIntent.putExtra("szFeedUserId", viewHolder.userId);
		commentsIntent.putExtra("szUserService", viewHolder.service);		
		
		context.startActivity(commentsIntent);
	}
}
