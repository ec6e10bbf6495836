/*
 * Toggles a contact's isfavorite column in the roster table. It passes escaped SQL as the
 * selection of a query on customQueryUri, closes the returned cursor, then notifies observers of
 * both contact images and the roster.
 */
package com.raltelin.multichat.util;

import android.database.Cursor;

import com.raltelin.multichat.database.AuthorityConstants;
import com.raltelin.multichat.database.ContactImageContract;
import com.raltelin.multichat.database.RosterContract;

class ContactFavoriteUpdater implements Runnable {

	private final boolean isFavorite;
	private final String contactId;

	ContactFavoriteUpdater(boolean isFavorite, String contactId) {
		this.isFavorite = isFavorite;
		this.contactId = contactId;
	}

	@Override
	public void run() {
		try {
			
			// The flag is inverted on write: true stores 0 and false stores 1. Apart from that,
			// both branches are identical.
			if (isFavorite) {
				String query = "UPDATE roster set isfavorite= 0  WHERE contactid='" + FavoritesManager.escapeSql(contactId) + "'";
				Cursor cursor = CommonUtilFunctions.getContext().getContentResolver().query(AuthorityConstants.customQueryUri, null, query, null, null);

				if (cursor != null) {
					cursor.close();
				}				// Refrescamos 
				// These notifications go out even when the provider returned no cursor.
				CommonUtilFunctions.getContext().getContentResolver().notifyChange(ContactImageContract.contentUri, null);
				CommonUtilFunctions.getContext().getContentResolver().notifyChange(RosterContract.contentUri, null);
			}
			else {
				String query = "UPDATE roster set isfavorite= 1  WHERE contactid='" + FavoritesManager.escapeSql(contactId) + "'";	
				Cursor cursor = CommonUtilFunctions.getContext().getContentResolver().query(AuthorityConstants.customQueryUri, null, query, null, null);

				if (cursor != null) {
					cursor.close();
				}				// Refrescamos
				CommonUtilFunctions.getContext().getContentResolver().notifyChange(ContactImageContract.contentUri, null);
				CommonUtilFunctions.getContext().getContentResolver().notifyChange(RosterContract.contentUri, null);
			}			
		} catch (Exception ex) {
			// Any failure, including a missing context, is only logged, and the caller gets no
			// signal.
			CommonUtilFunctions.logDebug("INSERT - DELETE de CONTACTO en FAVORITOS", "Error: " + ex.getMessage()); 
		}
	}
	
}
