package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;

import com.raltelin.multichat.util.CommonUtilFunctions;

class FavoriteProfilesObserver extends ContentObserver
{
	final MyFavorites favorites;
	private final int loaderId;
	
	public FavoriteProfilesObserver(MyFavorites favorites1, Handler handler, int loaderId)
	{
		super(handler);
		favorites = favorites1;
		this.loaderId = loaderId;
	}
	
	/**
	 * Runs on the given handler. Failures are logged, so a refresh error never escapes onChange.
	 */
	@Override
	// Re-query the favorite contacts or profiles when the observed data changes
	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
		try
		{
			// 14 (contacts) or 15 (profiles); FavoriteFeedsObserver passes 16 to the same call.
			favorites.getSupportLoaderManager().restartLoader(loaderId, null, favorites);
		}
		catch (Exception e)
		{
			CommonUtilFunctions.logDebug("FavoriteProfilesObserver - FavoriteProfilesList", "OnChange - " + e.getMessage());
		}
	}
}
