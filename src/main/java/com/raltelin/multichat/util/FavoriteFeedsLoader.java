/*
 * Rebuilds FavoritesManager.favoriteFeedIds from the feeds rows whose feedisfavorite is 1.
 */
package com.raltelin.multichat.util;

import android.database.Cursor;

import com.raltelin.multichat.database.AuthorityConstants;

import java.util.HashSet;

class FavoriteFeedsLoader implements Runnable {

	public void run() {
		// Without a context, the existing set is kept untouched.
		if (CommonUtilFunctions.getContext() == null) {
			return;
		}

		// The set is swapped for a new empty one before the query, so a null or empty result
		// leaves it empty.
		FavoritesManager.favoriteFeedIds = new HashSet();

		String query = "SELECT feedid FROM feeds where feedisfavorite=1";

		Cursor cur = CommonUtilFunctions.getContext().getContentResolver().query(AuthorityConstants.customQueryUri, null, query, null, null);
		if (cur != null && cur.getCount() > 0) {
			for (int i = 0; i < cur.getCount(); i++) {
				cur.moveToPosition(i);

				int columnIndex = cur.getColumnIndex("feedid");
				String id = cur.getString(columnIndex);
				FavoritesManager.favoriteFeedIds.add(id);
			}
		}		
		if (cur != null) {
			cur.close();
		}
	}
	
}
