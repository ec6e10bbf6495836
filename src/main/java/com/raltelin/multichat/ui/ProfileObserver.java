package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;

import com.raltelin.multichat.util.CommonUtilFunctions;

/**
 * Restarts the loader it was made for (14 favourite contacts, 15 favourite profiles). Errors while
 * detached are logged and ignored.
 */
class ProfileObserver extends ContentObserver {
	final FavoritesFragment fragment;
	private final int loaderId;

	public ProfileObserver(FavoritesFragment favoritesFragment, Handler handler, int loaderId) {
		super(handler);
		fragment = favoritesFragment;
		this.loaderId = loaderId;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		try {
       		fragment.getActivity().getSupportLoaderManager().restartLoader(loaderId, null, fragment);
		} catch (Exception ex) {
			CommonUtilFunctions.logDebug("FavoriteProfilesObserver - FavoriteProfilesList", "OnChange - " + ex.getMessage());
		}
	}
}
