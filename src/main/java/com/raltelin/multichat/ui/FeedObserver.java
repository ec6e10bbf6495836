/*
 * Restarts loader 16 on FavoritesFragment whenever favourite feed data changes, so the feed list
 * is queried again.
 */
package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;

import com.raltelin.multichat.util.CommonUtilFunctions;

class FeedObserver extends ContentObserver {
	final FavoritesFragment fragment;

	public FeedObserver(FavoritesFragment favoritesFragment, Handler handler) {
		super(handler);
		fragment = favoritesFragment;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// If the fragment has no activity, the exception is logged and this change is dropped.
		try {
       		fragment.getActivity().getSupportLoaderManager().restartLoader(16, null, fragment);
		} catch (Exception ex) {
			CommonUtilFunctions.logDebug("FavoriteFeedsObserver - FavoriteFeedList", "OnChange - " + ex.getMessage());
		}
	}
}
