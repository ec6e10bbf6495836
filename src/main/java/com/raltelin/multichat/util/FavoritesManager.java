/*
 * Entry point for favorite flags on contacts, profiles and feeds. Each setter builds the matching
 * updater and calls run directly, so the database work happens on the caller's thread. Feed
 * favorites are tracked twice. The shared favoriteFeedIds set is filled by reloadFavoriteFeeds and
 * edited by FeedFavoriteUpdater, and it answers isFeedFavorite without a query.
 * isFeedFavoriteStored asks the database instead.
 */
package com.raltelin.multichat.util;

import android.database.Cursor;

import com.raltelin.multichat.database.AuthorityConstants;

import java.util.HashSet;
import java.util.Set;

public class FavoritesManager {

	/**
	 * Starts empty. FavoriteFeedsLoader replaces it wholesale, and FeedFavoriteUpdater adds and
	 * removes single ids.
	 */
	static Set favoriteFeedIds = new HashSet();
	
	public static void reloadFavoriteFeeds() {
		FavoriteFeedsLoader runnable = new FavoriteFeedsLoader();
		runnable.run();
	}
	
	public static void setContactFavorite(String idContact, boolean esFavorito) {
		ContactFavoriteUpdater runnable = new ContactFavoriteUpdater(esFavorito, idContact);
		runnable.run();
	}
	
	public static void setProfileFavorite(String userId, boolean esFavorito, String idImagen) {
		ProfileFavoriteUpdater runnable = new ProfileFavoriteUpdater(esFavorito, userId, idImagen);
		runnable.run();
	}
	
	public static void setFeedFavorite(String feedId, boolean esFavorito, String idImagen, String idImagenThumb, boolean isFromUserFeeds) {
		FeedFavoriteUpdater runnable = new FeedFavoriteUpdater(esFavorito, feedId, isFromUserFeeds, idImagen, idImagenThumb);
		runnable.run();
	}


	/**
	 * Any returned row means true. A null cursor counts as not favorite, and the cursor is closed
	 * on both outcomes.
	 */
	public static boolean isContactFavorite(String idContact) {
		
		String query = "SELECT contactid FROM roster where contactid='" + escapeSql(idContact) + "' AND isfavorite = 1";

		Cursor cur = CommonUtilFunctions.getContext().getContentResolver().query(AuthorityConstants.customQueryUri, null, query, null, null);
		if (cur == null) {
			return false;
		}

		if (cur.moveToFirst()) {
			cur.close();
			return true;
		} else {
			cur.close();
			return false;
		}		
	}
	
	public static boolean isFeedFavoriteStored(String idFeed) {
		
		String query = "SELECT feedid FROM feeds where feedid='" + escapeSql(idFeed) + "' AND feedisfavorite=1";

		Cursor cur = CommonUtilFunctions.getContext().getContentResolver().query(AuthorityConstants.customQueryUri, null, query, null, null);
		if (cur == null) {
			return false;
		}
		
		if (cur.moveToFirst()) {
			cur.close();
			return true;
		} else {
			cur.close();
			return false;
		}
	}	
	
	
	/**
	 * Reads memory only, so it reflects the last reload plus any later setFeedFavorite calls.
	 */
	public static boolean isFeedFavorite(String idFeed) {
		return favoriteFeedIds.contains(idFeed);
	}

	// Doubles single quotes so the value can sit inside an SQL string literal
	static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
