/*
 * Watches content for MyFavorites: on each change it restarts loader 16 through the activity's
 * support LoaderManager with MyFavorites as the callbacks, so the favorite feeds are queried
 * again; any exception is only logged.
 */
package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;

import com.raltelin.multichat.util.CommonUtilFunctions;

class FavoriteFeedsObserver extends ContentObserver
{
	final MyFavorites favorites;
	
	public FavoriteFeedsObserver(MyFavorites favorites1, Handler handler)
	{
		super(handler);
		favorites = favorites1;
	}
	
	@Override
	// Re-query the favorite feeds when the observed data changes
	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
		
		try
		{
			favorites.getSupportLoaderManager().restartLoader(16, null, favorites);
		}
		catch (Exception e)
		{
			CommonUtilFunctions.logDebug("FavoriteFeedsObserver - FavoriteFeedList", "OnChange - " + e.getMessage());
		}
	}

}
