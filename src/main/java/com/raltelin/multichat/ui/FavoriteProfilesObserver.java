package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;

import com.raltelin.multichat.util.CommonUtilFunctions;

class FavoriteProfilesObserver extends ContentObserver
{
	final MyFavorites favorites;
	
	public FavoriteProfilesObserver(MyFavorites favorites1, Handler handler)
	{
		super(handler);
		favorites = favorites1;
	}
	
	/**
	 * Runs on the given handler. Failures are logged, so a refresh error never escapes onChange.
	 */
	@Override
	// Re-query the favorite profiles when the observed data changes
	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
		try
		{
			// Passes 15; FavoriteFeedsObserver passes 16 to the same call.
			favorites.getSupportLoaderManager().restartLoader(15, null, favorites);
		}
		catch (Exception e)
		{
			CommonUtilFunctions.logDebug("FavoriteProfilesObserver - FavoriteProfilesList", "OnChange - " + e.getMessage());
		}
	}
}
