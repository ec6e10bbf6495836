/*
 * Opens LikeListActivity for a comment row with at least one like, passing the ids and count that
 * getView stored in the row's holder.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;

import com.raltelin.multichat.util.CommonUtilFunctions;

class FeedLikeClickListener implements View.OnClickListener {
	private final FeedViewHolder holder;

	FeedLikeClickListener(final FeedAdapter feedAdapter, final FeedViewHolder viewHolder) {
		adapter = feedAdapter;
		holder = viewHolder;
	}

	final FeedAdapter adapter;
	@Override
	public void onClick(final View v) {
		  //Profile comments
		  if(adapter.type == 6 && holder.likesCount >0)
		  {
			  Intent likeIntent = new Intent();
				likeIntent.putExtra("type", adapter.useCustomList ? 2 : 1);
				likeIntent.putExtra("commentId", holder.commentId);	
				likeIntent.putExtra("userId", holder.contactId);
				likeIntent.putExtra("feedId", holder.feedId);
				likeIntent.putExtra("likesCount", holder.likesCount);
				likeIntent.setClass(CommonUtilFunctions.getContext(), LikeListActivity.class);
				CommonUtilFunctions.getContext().startActivity(likeIntent);
		  }
	}
}
