/*
 * Toggles a feed row's favorite state on tap. It records the change through FavoritesManager,
 * flips the holder's flag, shows a short toast naming the new state and swaps the favorite icon.
 * The holder is shared with FeedCursorAdapter2, whose bindView resets the flag from
 * FavoritesManager on each bind.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.FavoritesManager;
import com.raltelin.multichat.util.MenuHelper;

class FavoriteClickListener implements View.OnClickListener {
	final FeedCursorAdapter2 adapter;

	private final FeedViewHolder3 holder;
	private final Context context;

	FavoriteClickListener(FeedCursorAdapter2 adapter, FeedViewHolder3 holder, Context context) {
		this.adapter = adapter;
		this.holder = holder;
		this.context = context;
	}

	@Override
	public void onClick(View v) {

		// setFeedFavorite receives the state before the toggle. The flag is flipped afterwards, and
		// the toast and icon reflect the new state.
		FavoritesManager.setFeedFavorite(holder.feedId, holder.favorite, holder.picId, holder.picUserId, true);

		holder.favorite = !holder.favorite;
		String statusFav = context.getResources().getString(R.string.added_fav_feed);
		// The text defaults to the added message and switches only when the flag is now false;
		// e.g. true before the click becomes false after it, which gives the deleted message.
		if (!holder.favorite) statusFav = context.getResources().getString(R.string.deleted_fav_feed);

		Toast.makeText(CommonUtilFunctions.getContext(), statusFav, Toast.LENGTH_SHORT).show();

		holder.favoriteIcon.setImageDrawable(MenuHelper.getFavoriteIcon(holder.favorite));
	}

}
