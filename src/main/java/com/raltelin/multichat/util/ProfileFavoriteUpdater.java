/*
 * Toggles a user's profile favorite flag and the matching picture's flag. It sends hand-built,
 * escaped SQL through the customQueryUri provider and then notifies ProfileInfoContract observers.
 * A true isFavorite writes 0 and a false one writes 1, for both the profile row and the picture
 * row.
 */
package com.raltelin.multichat.util;

import android.database.Cursor;

import com.raltelin.multichat.database.AuthorityConstants;
import com.raltelin.multichat.database.ProfileInfoContract;

class ProfileFavoriteUpdater implements Runnable {

	private final boolean isFavorite;
	private final String userId;
	private final String imageId;

	ProfileFavoriteUpdater(boolean isFavorite, String userId, String imageId) {
		this.isFavorite = isFavorite;
		this.userId = userId;
		this.imageId = imageId;
	}

	@Override
	public void run() {
		try {
			String query = "UPDATE profileinfo set profileisfavorite";
			query += isFavorite ? "=0" : "=1";
			query += " WHERE profileuserid='" + FavoritesManager.escapeSql(userId) + "'";		
			Cursor cursor = CommonUtilFunctions.getContext().getContentResolver().query(AuthorityConstants.customQueryUri, null, query, null, null);
			// Refrescamos
			CommonUtilFunctions.getContext().getContentResolver().notifyChange(ProfileInfoContract.contentUri, null);
			
			if (cursor != null) {
				cursor.close();
			}
			// A null or empty image id skips the picture update, and that update sends no change
			// notification.
			if (imageId != null && !imageId.equalsIgnoreCase("")) {
				String query1 = "UPDATE allpictures set isfavorite";
				query1 += isFavorite ? "=0" : "=1";
				query1 += " WHERE imageid='" + FavoritesManager.escapeSql(imageId) + "'";
				Cursor cursor1 = CommonUtilFunctions.getContext().getContentResolver().query(AuthorityConstants.customQueryUri, null, query1, null, null);		
				if (cursor1 != null) {
					cursor1.close();
				}			
			}			
		} catch (Exception ex) {
			// Any exception is logged and dropped, and no earlier statement is undone.
			CommonUtilFunctions.logDebug("INSERT - DELETE de PROFILE en FAVORITOS", "Error: " + ex.getMessage()); 
		}
	}
	
}
