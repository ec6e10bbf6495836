/*
 * Toggles a feed row's favorite state. It passes the current state to FavoritesManager, flips the
 * holder's flag, shows a short toast and swaps the icon.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.FavoritesManager;
import com.raltelin.multichat.util.MenuHelper;

// favorite click handler
class FeedFavoriteClickListener implements View.OnClickListener
{
	final FeedCursorAdapter adapter;
	private final FeedViewHolder2 holder;
	private final Context context;
	
	FeedFavoriteClickListener(FeedCursorAdapter adapter, FeedViewHolder2 holder, Context context)
	{
		this.adapter = adapter;
		this.holder = holder;
		this.context = context;
	}
	
	@Override
	public void onClick(View v)
	{
		// Receives the state from before the flip, along with the post and profile picture ids.
		FavoritesManager.setFeedFavorite(holder.feedId, holder.favorite, holder.picId, holder.picIdUser, false);
		
		holder.favorite = !holder.favorite;
		
		String msg = context.getResources().getString(R.string.added_fav_feed);
	
		// The message follows the flipped state: true means added, false means deleted.
		if (!holder.favorite) 
			msg = context.getResources().getString(R.string.deleted_fav_feed);			   								
	
		Toast.makeText(CommonUtilFunctions.getContext(), msg,Toast.LENGTH_SHORT).show();

		holder.favoriteImage.setImageDrawable(MenuHelper.getFavoriteIcon(holder.favorite));
	}
}
