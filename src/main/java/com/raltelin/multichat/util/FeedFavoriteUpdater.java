/*
 * Toggles a feed's favorite state in three places: the feeds table, the in-memory favoriteFeedIds
 * set, and up to two related picture rows. Each SQL statement is built with escaped ids and sent
 * as the selection of a query on customQueryUri, and every returned cursor is closed. Feeds
 * observers are notified after the main statement; the picture updates send no notification. A
 * true isFavorite means clear (write 0, remove from the set), and false means set (write 1, add).
 */
package com.raltelin.multichat.util;

import android.database.Cursor;

import com.raltelin.multichat.database.AuthorityConstants;
import com.raltelin.multichat.database.FeedsContract;

class FeedFavoriteUpdater implements Runnable {

	private final boolean isFavorite;
	private final String feedId;
	private final boolean addFromUserFeeds;
	private final String imageId;
	private final String secondImageId;

	FeedFavoriteUpdater(boolean isFavorite, String feedId, boolean addFromUserFeeds, String imageId, String secondImageId) {
		this.isFavorite = isFavorite;
		this.feedId = feedId;
		this.addFromUserFeeds = addFromUserFeeds;
		this.imageId = imageId;	
		this.secondImageId = secondImageId;
	}

	@Override
	public void run() {
		try {
			String query;
			
			if (isFavorite) {
				query = "UPDATE feeds set feedisfavorite =0 WHERE feedid='" + FavoritesManager.escapeSql(feedId) + "'";
				FavoritesManager.favoriteFeedIds.remove(feedId);
			}
			else {
				// A feed taken from userfeeds is first copied into feeds, so the following UPDATE
				// has a row to change. A failed copy is ignored and the UPDATE still runs.
				if (addFromUserFeeds) {
					Cursor cursor = null;
			        try
			        {
		            	// INSERT ... SELECT * needs userfeeds to have the same columns, in the
		            	// same order, as feeds.
		            	query = "INSERT INTO feeds SELECT * FROM userfeeds where feedid='" + FavoritesManager.escapeSql(feedId) + "'";
			            // La traemos al folion
			            cursor = CommonUtilFunctions.getContext().getContentResolver().query(AuthorityConstants.customQueryUri, null, query, null, null);          	
			        }
			        catch (Exception exc)
			        {

			        }
			        finally
			        {
			        	if (cursor != null){
			        		cursor.close();
			        	}
			        }
				}
				query = "UPDATE feeds set feedisfavorite =1 WHERE feedid='" + FavoritesManager.escapeSql(feedId) + "'";
				FavoritesManager.favoriteFeedIds.add(feedId);
			}
			// The main statement chosen in either branch above is sent here.
			Cursor cursor = CommonUtilFunctions.getContext().getContentResolver().query(AuthorityConstants.customQueryUri, null, query, null, null);		
			// Refrescamos
			CommonUtilFunctions.getContext().getContentResolver().notifyChange(FeedsContract.contentUri, null);	
			
			if (cursor != null) {
				cursor.close();
			}
			// Each picture id is optional, and null or empty skips its update. Both ids receive
			// the same value as the feed row.
			if (imageId != null && !imageId.equalsIgnoreCase("")) {
				String query1 = "UPDATE allpictures set isfavorite";
				query1 += isFavorite ? "=0" : "=1";
				query1 += " WHERE imageid='" + FavoritesManager.escapeSql(imageId) + "'";
				Cursor cursor1 = CommonUtilFunctions.getContext().getContentResolver().query(AuthorityConstants.customQueryUri, null, query1, null, null);		
				if (cursor1 != null) {
					cursor1.close();
				}			
			}			
			if (secondImageId != null && !secondImageId.equalsIgnoreCase("")) {
				// relacionado
				String query1 = "UPDATE allpictures set isfavorite";
				query1 += isFavorite ? "=0" : "=1";
				query1 += " WHERE imageid='" + FavoritesManager.escapeSql(secondImageId) + "'";
				Cursor cursor1 = CommonUtilFunctions.getContext().getContentResolver().query(AuthorityConstants.customQueryUri, null, query1, null, null);		
				if (cursor1 != null) {
					cursor1.close();
				}			
			}
		} catch (Exception ex) {
			// Errors are only logged, so callers get no failure signal.
			CommonUtilFunctions.logDebug("INSERT - DELETE de FEED en FAVORITOS", "Error: " + ex.getMessage()); 
		}
	}
	
}
