package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;

import com.raltelin.multichat.util.CommonUtilFunctions;

/**
 * Restarts loader 15 whichever cursor it is registered on. Errors while detached are logged and
 * ignored.
 */
class ProfileObserver extends ContentObserver {
	final FavoritesFragment fragment;

	public ProfileObserver(FavoritesFragment favoritesFragment, Handler handler) {
		super(handler);
		fragment = favoritesFragment;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		try {
       		fragment.getActivity().getSupportLoaderManager().restartLoader(15, null, fragment);
		} catch (Exception ex) {
			CommonUtilFunctions.logDebug("FavoriteProfilesObserver - FavoriteProfilesList", "OnChange - " + ex.getMessage());
		}
	}
}
